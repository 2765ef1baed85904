/*
 * Checks every entity's detail XML in a guide. testDetails flattens the entities of all groups,
 * parses each entity's detail resource with DetailParser, and runs a fixed sequence of checks on
 * the resulting Detail. The checks cover distribution maps, min/max ranges and their significant
 * digits, image files and naming, punctuation parity across translations, description style rules
 * and the wiki text. Large image paths are loaded in setUp before each test, and the languages
 * come from the usage_lang_text_codes array. Four abstract members let subclasses add
 * guide-specific rules, which are called from inside the sanity, description and wiki checks.
 */
package com.melritra.guidelib.test.nonui.res.xml

import android.annotation.SuppressLint
import android.util.Log

import com.melritra.guidelib.R
import com.melritra.guidelib.common.model.Image
import com.melritra.guidelib.common.model.MinMax
import com.melritra.guidelib.common.model.Translated
import com.melritra.guidelib.common.tool.GuideUtils
import com.melritra.guidelib.detail.model.DescriptionType
import com.melritra.guidelib.detail.model.Detail
import com.melritra.guidelib.detail.parser.DetailParser
import com.melritra.guidelib.main.model.Entity
import com.melritra.guidelib.test.common.AbstractGuideTest

import java.math.BigDecimal
import java.math.MathContext

import org.junit.Assert
import org.junit.Before
import org.junit.Test
import org.xmlpull.v1.XmlPullParserException

@SuppressLint("DefaultLocale")
@Suppress("WeakerAccess")
abstract class AbstractXmlDetailTest : AbstractGuideTest() {

    // Properties

    private lateinit var largeImageFilePaths: List<String>

    // Methods to be implemented by subclasses

    protected abstract fun testWikiText(wiki: Translated)
    /**
     * Upper limit on significant digits for min/max values; testMinMaxDoubleValue lowers it by one
     * for values below 1.
     */
    protected abstract val maxSignificantDigits: Int
    /**
     * Called at the end of testSanityOfDetailValues, after the four shared ranges have passed.
     */
    protected abstract fun testDetailValuesForEntity(detail: Detail, entity: Entity)
    /**
     * Called once per detail, after every description type has passed the shared text checks.
     */
    protected abstract fun testDetailSpecifics(detail: Detail)

    // Other methods

    @Before
    fun setUp() {

        // Reloaded before every test so testImages can check each image against the current list
        // of large image paths.
        largeImageFilePaths = testHelper.getLargeImageFilePaths()
    }

    @Throws(XmlPullParserException::class)
    @Test
    fun testDetails() {

        // One parser instance is reused for every entity.
        val detailParser = DetailParser()
        val entities = testHelper.getGroups().flatMap { it.entities }
        var totalPaintings = 0
        var totalPhotographs = 0
        for (entity in entities) {
            val detailXmlParser = resources.getXml(entity.detailXmlRes)
            // use closes the XML resource parser after parsing, even when parsing throws.
            val detail = detailXmlParser.use { detailParser.parse(it) }
            // The checks run in this order for each entity, and the first failed assertion ends
            // the whole test, so later entities are not checked.
            testMapExistsIfAndOnlyIfThereIsADistribution(detail, entity)
            testSanityOfDetailValues(detail, entity)
            testImages(detail, entity)
            testEquivalentTexts(detail)
            testDescriptionTexts(detail)  // Includes testDetailSpecifics()
            testWiki(detail)
            // These totals are only logged, never asserted.
            totalPaintings += detail.getImages(Image.ImageType.painting).size
            totalPhotographs += detail.getImages(Image.ImageType.photograph).size
        }
        Log.i(TAG, "Number of paintings: " + totalPaintings + ", number of photographs: " + totalPhotographs + ".")
    }

    private fun testImages(detail: Detail, entity: Entity) {

        val entityLatinName = entity.getName(Translated.Language.la)
        // Turns the Latin name into a file-name fragment, e.g. "Parus major" becomes
        // "parus_major", which must appear in every image path.
        val entityLatinNamePartInFilePath = entityLatinName.replace(" ", "_").lowercase()
        for (imageType: Image.ImageType in Image.ImageType.values()) {
            for (image in detail.getImages(imageType)) {
                with(image) {
                    Assert.assertTrue("The image $file exists on file.", largeImageFilePaths.contains(file))
                    Assert.assertTrue(
                        "The latin name $entityLatinName is part of the file name $file.",
                        file.contains(entityLatinNamePartInFilePath)
                    )
                }
            }
        }
    }

    private fun testEquivalentTexts(detail: Detail) {

        for (image in detail.getImages(Image.ImageType.painting)) {
            testEquivalentTranslations(image.info)
            testEquivalentTranslations(image.origin)
        }
        for (image in detail.getImages(Image.ImageType.photograph)) {
            testEquivalentTranslations(image.info)
            testEquivalentTranslations(image.origin)
        }
        for (descriptionType in DescriptionType.values()) {
            testEquivalentTranslations(detail.getDescription(descriptionType))
        }
    }

    /**
     * Uses punctuation counts as a check that translations are parallel. The first language in
     * usage_lang_text_codes is the reference, and every other listed language must have the same
     * number of commas, periods and semicolons. For example, "Small, grey." and "Liten, grå." both
     * give 1 comma, 1 period and 0 semicolons. A null translation is skipped, but a missing text
     * for any listed language fails.
     */
    private fun testEquivalentTranslations(translation: Translated?) {

        if (translation == null) return
        fun numOfCharacter(text: String, char: Char) : Int {
            var num = 0
            for (i in text.indices) {
                if (text[i] == char) {
                    num++
                }
            }
            return num
        }
        val usedLanguageCodes = resources.getStringArray(R.array.usage_lang_text_codes)
        // valueOf throws if a code in the array is not a Translated.Language name; the return
        // after fail is only reached in the compiler's view, since fail throws.
        val firstText = translation.getText(Translated.Language.valueOf(usedLanguageCodes[0])) ?: kotlin.run {
            Assert.fail("Could not get the first translation.")
            return
        }
        val commaCount = numOfCharacter(firstText, ',')
        val periodCount = numOfCharacter(firstText, '.')
        val semicolonCount = numOfCharacter(firstText, ';')
        for (j in 1 until usedLanguageCodes.size) {
            val text = translation.getText(Translated.Language.valueOf(usedLanguageCodes[j])) ?: kotlin.run {
                Assert.fail("Could not get the second translation.")
                return
            }
            Assert.assertTrue(
                "All translations have the same number of commas. First translation: " + firstText + ".",
                commaCount == numOfCharacter(text, ',')
            )
            Assert.assertTrue(
                "All translations have the same number of periods. First translation: " + firstText + ".",
                periodCount == numOfCharacter(text, '.')
            )
            Assert.assertTrue(
                "All translations have the same number of semicolons. First translation: " + firstText + ".",
                semicolonCount == numOfCharacter(text, ';')
            )
        }
    }

    private fun testMapExistsIfAndOnlyIfThereIsADistribution(detail: Detail, entity: Entity) {

        // A distribution exists when breeding or wintering is non-empty, and a map resource of 0
        // means no map, so the map must be 0 exactly when both lists are empty.
        if (entity.breeding.isEmpty() && entity.wintering.isEmpty()) {
            Assert.assertSame(
                "When there is no distribution for entity " + entity + ", there is no distribution map.",
                0, detail.mapDrawableRes
            )
        } else {
            Assert.assertNotSame(
                "When there is a distribution for entity " + entity + ", there is a distribution map.",
                0, detail.mapDrawableRes
            )
        }
    }

    private fun testWiki(detail: Detail) {

        // A detail without wiki text is skipped, so testWikiText only receives non-null values.
        val wiki = detail.wiki ?: return
        testWikiText(wiki)
    }

    /**
     * Checks only the English text. After lowercasing, any "the" with a space on each side fails,
     * e.g. "eats the seeds" or "eats The seeds".
     */
    private fun testNoDefiniteForm(description: Translated?) {

        if (description == null) return
        val text = description.getText(Translated.Language.en) ?: kotlin.run {
            Assert.fail("Could not get the english text for description " + description + ".")
            return
        }
        Assert.assertFalse(
            "The description \"" + text + "\" does not contain \"the\".",
            text.lowercase().contains(" the ")
        )
    }

    /**
     * Rounds the exact binary expansion of value to one digit more than allowed and strips
     * trailing zeros, which absorbs floating-point tail digits. Values with fewer digits than the
     * limit pass at once. Otherwise the count must equal the limit, and values of 1 or more must
     * end in 0 or 5. Example with a limit of 3: 12 has 2 digits and passes; 12.5 has 3 and ends in
     * 5, so it passes; 12.3 ends in 3 and fails; 12.34 keeps 4 digits and fails.
     */
    private fun testMinMaxDoubleValue(value: Double, minMax: MinMax, entity: Entity) {

        var maxSignificantDigitsAccepted = maxSignificantDigits
        // Below 1 the limit drops by one, e.g. from 3 to 2, so 0.45 passes while 0.455 keeps 3
        // digits and fails.
        if (value < 1) maxSignificantDigitsAccepted--
        val bigDec = BigDecimal(value)
        val mc = MathContext(maxSignificantDigitsAccepted + 1)
        var roundedBigDec = bigDec.round(mc)
        roundedBigDec = roundedBigDec.stripTrailingZeros()
        if (roundedBigDec.precision() < maxSignificantDigitsAccepted) return
        var assertStatement =
            "The min max value $minMax, belonging to entity $entity, contains no more than $maxSignificantDigitsAccepted significant digits."
        Assert.assertFalse(assertStatement, roundedBigDec.precision() > maxSignificantDigitsAccepted)
        assertStatement =
            "The min max value $minMax with $maxSignificantDigitsAccepted significant digits, belonging to entity $entity, ends with a 0 or a 5."
        // Values below 1 are exempt from the 0-or-5 ending check.
        Assert.assertTrue(
            assertStatement,
            value < 1 || roundedBigDec.toString().endsWith("0") || roundedBigDec.toString().endsWith("5")
        )
    }

    // Min must not exceed max. Allowing a small diff to account for "equality".
    private fun testMinMaxValue(minMax: MinMax?, entity: Entity) {

        // An absent range is not checked.
        if (minMax == null) return
        Assert.assertTrue(
            "Min value is less than or equal to max value.",
            (minMax.min < minMax.max ||
                    GuideUtils.equalsSmallDiffAllowed(minMax.min, minMax.max))
        )
        // Each endpoint is checked on its own, and the whole range is named in the failure
        // message.
        testMinMaxDoubleValue(minMax.min, minMax, entity)
        testMinMaxDoubleValue(minMax.max, minMax, entity)
    }

    private fun testSanityOfDetailValues(detail: Detail, entity: Entity) {

        testMinMaxValue(detail.age, entity)
        testMinMaxValue(detail.length, entity)
        testMinMaxValue(detail.weight, entity)
        testMinMaxValue(detail.wingspan, entity)
        testDetailValuesForEntity(detail, entity)
    }

    /**
     * For each listed language, the text must start with an uppercase character and end with "."
     * or ".</i>", and must contain no double spaces. It must also follow fixed spacing and case
     * rules around periods, commas, colons and conjunction words. A null description is skipped,
     * and a missing language text fails.
     */
    private fun testPunctuationAndSpaces(description: Translated?) {

        if (description == null) {
            return
        }
        val languageCodes = resources.getStringArray(R.array.usage_lang_text_codes)
        for (languageCode in languageCodes) {
            val text = description.getText(Translated.Language.valueOf(languageCode)) ?: kotlin.run {
                Assert.fail("Could not get description for languageCode: " + languageCode + ".")
                return
            }
            var s = "The description " + text + " starts with an uppercase letter."
            val firstLetter = text.substring(0, 1)
            // Only the first character is compared, and uppercasing a digit or symbol leaves it
            // unchanged, so such a start also passes.
            Assert.assertTrue(s, text.startsWith(firstLetter.uppercase()))
            s = "The description " + text + " ends with a period."
            Assert.assertTrue(
                s,
                text.endsWith(".") || text.endsWith(".</i>")
            )
            s = "The description " + text + " does not contain double spaces."
            Assert.assertFalse(s, text.contains("  "))
            // We split the text on "." and test each part.
            val periodParts = text.split("\\.".toRegex()).toTypedArray()
            var i = 1
            while (i < periodParts.size) {
                s = "The description part \"" + periodParts[i] + "\" (of description \"" +
                        periodParts[0] + "...\") starts with space and a capital letter."
                var periodConditionSatisfied = false
                if (periodParts[i].isEmpty()) {
                    periodConditionSatisfied = true
                } else {
                    // Takes the character after the expected leading space.
                    val nextFirstLetter = periodParts[i].substring(1, 2)
                    if (periodParts[i].startsWith(" " + nextFirstLetter.uppercase()) ||
                        periodParts[i].startsWith("</i>")
                    ) {
                        periodConditionSatisfied = true
                    }
                }
                Assert.assertTrue(s, periodConditionSatisfied)
                ++i
            }
            // Every comma must be followed by a space.
            val commaParts = text.split(",".toRegex()).toTypedArray()
            var j = 1
            while (j < commaParts.size) {
                s = "The description part \"" + commaParts[j] + "\" (of description \"" +
                        commaParts[0] + "...\") starts with space."
                Assert.assertTrue(s, commaParts[j].startsWith(" "))
                ++j
            }
            // Each conjunction word is matched with a space on both sides and must directly follow
            // a comma, e.g. "small, but bold" passes and "small but bold" fails.
            val conjunctions = arrayOf(" but ", " except ", " förutom ", " men ")
            for (conjunction in conjunctions) {
                val conjunctionParts = text.split(conjunction.toRegex()).toTypedArray()
                for (k in 1 until conjunctionParts.size) {
                    s = "The description part \"" + conjunctionParts[k] + "\" (of description \"" +
                            conjunctionParts[0] + "...\") is preceded with a comma."
                    Assert.assertTrue(s, conjunctionParts[k - 1].endsWith(","))
                }
            }
            // Each colon must be followed by a space and a lowercase letter, e.g. "Note: dark"
            // passes and "Note: Dark" fails.
            val colonParts = text.split(":".toRegex()).toTypedArray()
            for (k in 1 until colonParts.size) {
                s = "The description part \"" + colonParts[k] + "\" (of description \"" +
                        colonParts[0] + "...\") starts with space and a lowercase letter."
                val nextFirstLetter = colonParts[k].substring(1, 2)
                Assert.assertTrue(s, colonParts[k].startsWith(" " + nextFirstLetter.lowercase()))
            }
        }
    }

    private fun testDescriptionTexts(detail: Detail) {

        // Every description type gets the punctuation rules, and every type but common also gets
        // the no-"the" rule; the subclass hook runs once after the loop.
        for (descriptionType in DescriptionType.values()) {
            testPunctuationAndSpaces(detail.getDescription(descriptionType))
            if (descriptionType != DescriptionType.common) {
                testNoDefiniteForm(detail.getDescription(descriptionType))
            }
        }
        testDetailSpecifics(detail)
    }

    companion object {
        /**
         * Log tag for the painting and photograph totals.
         */
        private const val TAG = "AbstractXmlDetailTest"
    }
}
