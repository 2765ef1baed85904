/*
 * Scores a list of bird entities against a photo. It runs the bundled TensorFlow Lite bird
 * classifier on the bitmap, then writes each category's score into the entity whose Latin name
 * matches. Model labels are cut to two words and translated through MODEL_IOC_MAPPINGS where the
 * model's name differs from the entities' name. Every entity is reset first, so any entity the
 * model does not name, or names below MIN_SCORE, ends with keyValue 0.
 */
package com.melritra.guide.birdlist.activity

import android.content.Context
import android.graphics.Bitmap
import com.melritra.guide.birdlist.ml.LiteModelAiyVisionClassifierBirdsV13
import com.melritra.guidelib.common.model.Translated
import com.melritra.guidelib.imagekey.tool.ImageKeyToolInterface
import com.melritra.guidelib.main.model.Entity
import org.tensorflow.lite.support.image.TensorImage
import org.tensorflow.lite.support.label.Category

object ImageKeyTool : ImageKeyToolInterface {
    /**
     * Categories scoring below this are ignored. A score of 0.0005 leaves its entity at 0, while
     * exactly 0.001 is kept because the filter uses >=.
     */
    const val MIN_SCORE = 0.001f

    override fun setKeyValues(context: Context, bitmap: Bitmap, entities: List<Entity>) {
        // A new model instance is opened on every call and closed in finally, so it is released
        // even when processing throws.
        val model = LiteModelAiyVisionClassifierBirdsV13.newInstance(context)
        try {
            val outputs = model.process(TensorImage.fromBitmap(bitmap))
            // Each Category carries the model's label string and its probability score.
            val probabilities = outputs.probabilityAsCategoryList
            setKeyValues(probabilities, entities)
        } finally {
            model.close()
        }
    }

    /**
     * Does the matching from a ready list of categories, so it can run without loading a model.
     */
    fun setKeyValues(categories: List<Category>, entities: List<Entity>) {
        // The reset comes first so that scores from a previous image do not linger on species
        // absent from this result.
        entities.forEach { entity ->
            entity.keyValue = 0.0f
            entity.keyTypeStringRes = 0
        }
        for (category in categories.filter { it.score >= MIN_SCORE }) {
            val iocName = getIocName(category.label)
            // Only the first entity with that Latin name gets the score, and a category with no
            // matching entity is dropped. If two labels map to the same name, the later category
            // overwrites the earlier one.
            entities.find { it.name?.getText(language = Translated.Language.la) == iocName }
                ?.keyValue = category.score
        }
    }

    fun getIocName(label: String): String {
        val labels = label.split(" ")
        // Keeps only the first two space-separated words, so "Anas clypeata x" becomes "Anas
        // clypeata". A single-word label passes through unchanged.
        val labelShort = if (labels.size > 1) "${labels[0]} ${labels[1]}" else label
        // This is a linear scan with exact, case-sensitive comparison. The first matching pair
        // returns its second name, and the table turns "Anas clypeata" into "Spatula clypeata".
        MODEL_IOC_MAPPINGS.forEach { (modelName, iocName) ->
            if (labelShort == modelName) {
                return iocName
            }
        }
        // With no table entry, the shortened label itself is used for matching.
        return labelShort
    }

    /**
     * Pairs of model name and entity Latin name. Because lookup compares against an
     * at-most-two-word label, only two-word keys can ever match.
     */
    val MODEL_IOC_MAPPINGS = arrayOf(
        Pair("Amazilia beryllina","Saucerottia beryllina"),
        Pair("Amazilia violiceps","Leucolia violiceps"),
        Pair("Ammodramus maritimus","Ammospiza maritima"),
        Pair("Ammodramus nelsoni","Ammospiza nelsoni"),
        Pair("Anas americana","Mareca americana"),
        Pair("Anas clypeata","Spatula clypeata"),
        Pair("Anas cyanoptera","Spatula cyanoptera"),
        Pair("Anas discors","Spatula discors"),
        Pair("Anas penelope","Mareca penelope"),
        Pair("Anas querquedula","Spatula querquedula"),
        Pair("Anas strepera","Mareca strepera"),
        Pair("Caracara cheriway","Caracara plancus"),
        Pair("Carduelis cannabina","Linaria cannabina"),
        Pair("Charadrius montanus","Anarhynchus montanus"),
        Pair("Charadrius nivosus","Anarhynchus nivosus"),
        Pair("Charadrius wilsonia","Anarhynchus wilsonia"),
        Pair("Chen caerulescens","Anser caerulescens"),
        Pair("Chen rossii","Anser rossii"),
        Pair("Chroicocephalus scopulinus","Chroicocephalus novaehollandiae"),
        Pair("Ciccaba virgata","Strix virgata"),
        Pair("Coccothraustes vespertinus","Hesperiphona vespertina"),
        Pair("Corvus caurinus","Corvus brachyrhynchos"),
        Pair("Corvus monedula","Coloeus monedula"),
        Pair("Empidonax occidentalis","Empidonax difficilis"),
        Pair("Euphonia elegantissima","Chlorophonia elegantissima"),
        Pair("Falcipennis canadensis","Canachites canadensis"),
        Pair("Francolinus pondicerianus","Ortygornis pondicerianus"),
        Pair("Haliaeetus leucogaster","Icthyophaga leucogaster"),
        Pair("Haliaeetus vocifer","Icthyophaga vocifer"),
        Pair("Hylocharis leucotis","Basilinna leucotis"),
        Pair("Larus thayeri","Larus glaucoides"),
        Pair("Lonchura oryzivora","Padda oryzivora"),
        Pair("Oreothlypis celata","Leiothlypis celata"),
        Pair("Oreothlypis peregrina","Leiothlypis peregrina"),
        Pair("Oreothlypis ruficapilla","Leiothlypis ruficapilla"),
        Pair("Phalacrocorax auritus","Nannopterum auritum"),
        Pair("Phalacrocorax brasilianus","Nannopterum brasilianum"),
        Pair("Phalacrocorax pelagicus","Urile pelagicus"),
        Pair("Phalacrocorax penicillatus","Urile penicillatus"),
        Pair("Picoides albolarvatus","Leuconotopicus albolarvatus"),
        Pair("Picoides nuttallii","Dryobates nuttallii"),
        Pair("Picoides pubescens","Dryobates pubescens"),
        Pair("Picoides scalaris","Dryobates scalaris"),
        Pair("Picoides villosus","Leuconotopicus villosus"),
        Pair("Porphyrio martinicus","Porphyrio martinica"),
        Pair("Regulus calendula","Corthylio calendula"),
        Pair("Serinus mozambicus","Crithagra mozambica"),
        Pair("Streptopelia chinensis","Spilopelia chinensis"),
        Pair("Streptopelia senegalensis","Spilopelia senegalensis"),
        Pair("Sylvia communis","Curruca communis"),
        Pair("Threskiornis moluccus","Threskiornis molucca")
    )
}
