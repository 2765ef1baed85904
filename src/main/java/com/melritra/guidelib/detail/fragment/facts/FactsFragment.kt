/*
 * Builds the scrolling facts page for one item: a measurements card, description texts, a
 * distribution card with an optional map and region lists, a taxonomy card, and cards for
 * photographs and paintings. onViewCreated fills the cards in a fixed order from the fragment's
 * detail and entity properties, and it hides each card whose data is empty. Image lists are capped
 * by heap size before any image card is built. Every ImageView created along the way is collected
 * so onDestroyView can recycle it. An animated map drawable is kept so that onStart can start it.
 */
package com.melritra.guidelib.detail.fragment.facts

import android.graphics.drawable.Animatable
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import com.melritra.guidelib.R
import com.melritra.guidelib.common.model.Image
import com.melritra.guidelib.common.model.MinMax
import com.melritra.guidelib.common.model.Translated
import com.melritra.guidelib.common.tool.AssetBitmapTask
import com.melritra.guidelib.common.tool.GuideUtils
import com.melritra.guidelib.common.tool.ImageTextsTool
import com.melritra.guidelib.databinding.CardHeaderTextBinding
import com.melritra.guidelib.databinding.DetailFactsBinding
import com.melritra.guidelib.databinding.DetailFactsImageCardBinding
import com.melritra.guidelib.detail.activity.DetailViewPagerAdapter
import com.melritra.guidelib.detail.fragment.AbstractDetailFragment
import com.melritra.guidelib.detail.model.DescriptionType
import com.melritra.guidelib.detail.model.Detail
import com.melritra.guidelib.main.activity.DistributionType
import com.melritra.guidelib.main.model.Entity
import com.melritra.guidelib.main.model.Region

/**
 * Implements ScrollToTopInterface so the pager adapter can send this page back to its top through
 * scrollToTop.
 */
class FactsFragment : AbstractDetailFragment(), DetailViewPagerAdapter.ScrollToTopInterface {

    private lateinit var binding: DetailFactsBinding

    /**
     * Filled by createImageCard and setMapImage. onDestroyView passes each entry to
     * GuideUtils.recycleImageView and then clears the list, so a recreated view starts with an
     * empty list.
     */
    private val imageViews: MutableList<ImageView> = ArrayList()


    /**
     * Set only when the map drawable implements Animatable. onViewCreated runs before onStart in
     * the fragment lifecycle, so on first creation the map animation is found before onStart tries
     * to start it.
     */
    private var animatable: Animatable? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View {
        // binding is lateinit, and every set* method reads it, so none of them may run before this
        // assignment.
        binding = DetailFactsBinding.inflate(inflater, container, false)

        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // Recycles the card images and the map view that were collected while the view was built.
        for (imageView in imageViews) {
            GuideUtils.recycleImageView(imageView)
        }
        imageViews.clear()
    }

    override fun onStart() {
        super.onStart()

        animatable?.start()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        setData(detail)
        setDescription(detail)
        setDistribution(detail.mapDrawableRes)
        setTaxonomy()
        // Photographs and paintings are capped separately. With a heap from 64 to 127 MB, each
        // list is cut to one item, so up to one photograph and one painting can appear.
        val photographs = reduceImages(detail.getImages(Image.ImageType.photograph))
        val paintings = reduceImages(detail.getImages(Image.ImageType.painting))
        // When there are no photographs, setPaintings is not called and the paintings fill the
        // photographs container. For example, 0 photographs and 3 paintings on a 256 MB heap give
        // 3 painting cards in binding.photographs.
        if (photographs.isEmpty()) {
            // Draw the photographs card using the paintings list
            setPhotographs(paintings)
        } else {
            setPhotographs(photographs)
            setPaintings(paintings)
        }

        // Asks for a new layout pass after cards have gained children or changed visibility.
        view.requestLayout()
    }

    /**
     * Creates a header and text view with an optional icon to the right of the header.
     *
     * @param parent Parent ViewGroup
     * @param header Header text
     * @param text Main text
     * @param headerIconResId Drawable resource for the header icon, or 0 if no icon
     * @return root View to be added to a layout
     */
    private fun createHeaderTextView(parent: ViewGroup?, header: String, text: String?,
                                     @DrawableRes headerIconResId: Int): View {

        val textViewBinding = CardHeaderTextBinding.inflate(layoutInflater, parent, false)

        textViewBinding.header.text = header
        // A resource id of 0 puts no drawable at that side, so passing 0 gives a header without an
        // icon.
        textViewBinding.header.setCompoundDrawablesWithIntrinsicBounds(
                0, 0, headerIconResId, 0)

        // When text is null, the text view keeps whatever text the layout gives it.
        text?.let {
            textViewBinding.text.text = GuideUtils.fromHtml(text)
        }

        return textViewBinding.root
    }

    /**
     * Creates an image CardView with the image texts.
     *
     * @param image Image
     * @param parent Parent ViewGroup
     * @return root View of a CardView to be added to a layout
     */
    private fun createImageCard(image: Image, parent: ViewGroup?): View {

        val imageCardBinding = DetailFactsImageCardBinding.inflate(layoutInflater, parent, false)

        // Hands loading of image.file from the activity's assets to AssetBitmapTask, together with
        // the target ImageView and the card.
        AssetBitmapTask(detailCallback.activity.assets,
                imageCardBinding.image, imageCardBinding.imageCard, false)
                .execute(image.file)

        ImageTextsTool.bindImageTexts(detailCallback.activity, imageCardBinding.texts, image)

        // Only paintings get the painting_background color behind the image.
        if (image.type === Image.ImageType.painting) {
            imageCardBinding.image.setBackgroundColor(
                    ContextCompat.getColor(detailCallback.activity,
                            R.color.painting_background))
        }

        // Recycled in onDestroyView
        imageViews.add(imageCardBinding.image)

        // Tapping the card opens the gallery for this image.
        imageCardBinding.root.setOnClickListener {
            detailCallback.startGalleryActivity(image)
        }

        return imageCardBinding.root
    }

    /**
     * Judge the device free memory amount based on the [GuideUtils.HEAP_SIZE_IN_MB] and
     * limit the possible image amount.
     *
     * @param images Images to be reduced
     * @return The (not necessarily new) reduced list of images
     */
    private fun reduceImages(images: List<Image>): List<Image> {

        if (images.isEmpty()) {
            return images
        }

        // HEAP_SIZE_IN_MB is compared with the companion thresholds. At 128 MB or more, all images
        // are kept. Below 64 MB, an empty list is returned. In between, for example at 96 MB, only
        // the first image is kept.
        return if (GuideUtils.HEAP_SIZE_IN_MB >= MIN_AVAILABLE_MEMORY_ALL_IMAGES) {
            // All images, if available
            images
        } else if (GuideUtils.HEAP_SIZE_IN_MB < MIN_AVAILABLE_MEMORY_ONE_IMAGE) {
            Log.w(TAG, "Not enough memory to display any images.")
            ArrayList()
        } else {
            Log.w(TAG, "Only enough memory to display one image.")
            // Image type does not matter if we are here, so just get the first image
            listOf(images[0])
        }
    }

    private fun setData(detail: Detail) {

        // The whole card is hidden only when all four measurements are null. If even one is set,
        // all four rows are bound.
        if (detail.age == null && detail.length == null && detail.weight == null &&
                detail.wingspan == null) {

            // Remove the card view, if it does not have any data
            binding.factsCard.visibility = View.GONE
            return
        }

        setTextView(binding.age, detail.age, binding.ageHeader)
        setTextView(binding.length, detail.length, binding.lengthHeader)
        setTextView(binding.weight, detail.weight, binding.weightHeader)
        setTextView(binding.wingspan, detail.wingspan, binding.wingspanHeader)

        // Weight and age share their own header row and text row, which are removed together when
        // both values are null.
        if (detail.weight == null && detail.age == null) {
            binding.weightAgeHeaders.visibility = View.GONE
            binding.weightAgeTexts.visibility = View.GONE
        }
    }

    private fun setTextView(textView: TextView, minMax: MinMax?,
                            headerView: TextView) {
        if (minMax == null) {
            // INVISIBLE keeps the header's space in the layout. The text view is left untouched,
            // so it keeps its layout text.
            headerView.visibility = View.INVISIBLE
        } else {
            textView.text = minMax.toString(detailCallback.activity)
        }
    }

    private fun setDescription(detail: Detail) {

        // Current text language
        val currentLanguage = GuideUtils.getCurrentTextLanguage(resources)

        var descriptionFound = false

        // Descriptions are added in enum declaration order, one header/text view for each type
        // that has a description. The header comes from descriptionType.resId, and the text comes
        // from the current language.
        for (descriptionType in DescriptionType.values()) {

            val description = detail.getDescription(descriptionType)
            if (description != null) {
                binding.descriptions.addView(createHeaderTextView(
                        binding.descriptions,
                        getText(descriptionType.resId).toString(),
                        description.getText(currentLanguage), 0))

                descriptionFound = true
            }
        }

        if (!descriptionFound) {
            // Remove the card view, if it does not have any data
            binding.descriptionCard.visibility = View.GONE
        }
    }

    private fun setDistribution(@DrawableRes mapDrawableRes: Int) {

        // The card is hidden when the entity has no breeding regions and no wintering regions.
        if (entity.breeding.isEmpty() && entity.wintering.isEmpty()) {
            // No region usages, filter out the card view
            binding.distributionCard.visibility = View.GONE
            return
        }

        // regionNames and regionCodes are parallel arrays read by the same index. Each code must
        // be a Region enum name or valueOf throws IllegalArgumentException, and the codes array
        // must be at least as long as the names array.
        val regionNames = resources.getStringArray(R.array.usage_region_names)
        val regionCodes = resources.getStringArray(R.array.usage_region_codes)

        val resident: MutableList<String> = ArrayList()
        val breeding: MutableList<String> = ArrayList()
        val wintering: MutableList<String> = ArrayList()

        for (i in regionNames.indices) {

            val region = Region.valueOf(regionCodes[i])
            val hasBreeding = entity.breeding.contains(region)
            val hasWintering = entity.wintering.contains(region)

            // A region in both sets counts as resident, a region in only one set goes to that
            // set's list, and a region in neither set is skipped. For example, a region only in
            // wintering appears under the wintering header.
            if (hasBreeding && hasWintering) {
                resident.add(regionNames[i])
            } else if (hasBreeding) {
                breeding.add(regionNames[i])
            } else if (hasWintering) {
                wintering.add(regionNames[i])
            }
        }

        // Add map image
        setMapImage(mapDrawableRes)

        // Add the distribution regions
        if (resident.isNotEmpty()) {
            // Each list is shown as a comma-separated string. The color icon beside the header is
            // shown only when a map is shown, since 0 means both no map and no icon.
            binding.distributionLayout.addView(createHeaderTextView(
                    binding.distributionLayout,
                    getString(R.string.detail_facts_resident),
                    resident.joinToString(),
                    if (mapDrawableRes != 0) R.drawable.ic_color_resident else 0))
        }

        if (breeding.isNotEmpty()) {
            binding.distributionLayout.addView(createHeaderTextView(
                    binding.distributionLayout,
                    getString(DistributionType.BREEDING.stringId),
                    breeding.joinToString(),
                    if (mapDrawableRes != 0) R.drawable.ic_color_breeding else 0))
        }

        if (wintering.isNotEmpty()) {
            binding.distributionLayout.addView(createHeaderTextView(
                    binding.distributionLayout,
                    getString(DistributionType.WINTERING.stringId),
                    wintering.joinToString(),
                    if (mapDrawableRes != 0) R.drawable.ic_color_wintering else 0))
        }
    }

    private fun setMapImage(@DrawableRes mapDrawableRes: Int) {

        // A map resource of 0 means there is no map, and the map view is hidden.
        if (mapDrawableRes == 0) {
            // Remove the ImageView if there is no map image
            binding.distributionMap.visibility = View.GONE
            return
        }

        binding.distributionMap.setImageResource(mapDrawableRes)

        // Check if drawable is animated
        (binding.distributionMap.drawable as? Animatable)?.let { animatable = it }

        // Recycled in onDestroyView
        imageViews.add(binding.distributionMap)
    }

    private fun setPaintings(paintings: List<Image>) {
        for (painting in paintings) {
            binding.paintings.addView(createImageCard(painting, binding.paintings))
        }
    }

    private fun setPhotographs(photographs: List<Image>) {
        for (photograph in photographs) {
            binding.photographs.addView(
                    createImageCard(photograph, binding.photographs))
        }
    }

    private fun setTaxonomy() {

        // When no taxonomy is returned for the entity, the whole taxonomy card is hidden.
        val taxonomy = detailCallback.getTaxonomy(entity.taxonomyResId)

        if (taxonomy == null) {
            // No taxonomy, return
            binding.taxonomyCard.visibility = View.GONE
            return
        }

        // Check for the parent taxonomy
        val parentTaxonomy = if (taxonomy.parentResId == 0) {
            null
        } else {
            detailCallback.getTaxonomy(taxonomy.parentResId)
        }

        val languageNames = resources.getStringArray(R.array.settings_lang_name_names)
        val languageCodes = resources.getStringArray(R.array.settings_lang_name_codes)

        var sb: StringBuilder

        // One header/text view is made per configured language, using parallel name and code
        // arrays, and each code must name a Translated.Language value. With a parent, the text
        // reads "parent / taxonomy / entity". Without one, it reads "taxonomy / entity".
        for (i in languageNames.indices) {
            sb = StringBuilder()
            val language = Translated.Language.valueOf(languageCodes[i])
            if (parentTaxonomy != null) {
                sb.append(parentTaxonomy.getName(language))
                sb.append(TAXONOMY_SEPARATOR)
            }
            sb.append(taxonomy.getName(language))
            sb.append(TAXONOMY_SEPARATOR)
            sb.append(entity.getName(language))

            binding.taxonomies.addView(createHeaderTextView(
                    binding.taxonomies,
                    languageNames[i],
                    sb.toString(), 0))
        }
    }

    // DetailViewPagerAdapter.ScrollToTopInterface //

    override fun scrollToTop() {
        // Scrolls the ScrollView back to x 0 and y 0.
        binding.scrollView.scrollTo(0, 0)
    }

    companion object {
        
        /**
         * Heap thresholds in MB that reduceImages compares with GuideUtils.HEAP_SIZE_IN_MB.
         */
        private const val MIN_AVAILABLE_MEMORY_ALL_IMAGES = 128
        private const val MIN_AVAILABLE_MEMORY_ONE_IMAGE = 64
        private const val TAG = "FactsFragment"
        private const val TAXONOMY_SEPARATOR = " / "

        /**
         * Creates the fragment and gives it the entity and detail through
         * setDetailFragmentArguments. The detail and entity properties used above are then read
         * from those arguments.
         */
        fun newInstance(entity: Entity, detail: Detail): FactsFragment {

            return FactsFragment().apply {
                AbstractDetailFragment.setDetailFragmentArguments(this, entity, detail)
            }
        }
    }
}
