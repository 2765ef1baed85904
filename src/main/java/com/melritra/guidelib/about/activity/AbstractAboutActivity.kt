/*
 * Builds the about screen from layout and resource data. onCreate inflates AboutBinding, installs
 * the toolbar with an up arrow, then calls setupView. setupView fills the version line, launcher
 * image and contact links, hides empty optional sections, and appends reference and consulted
 * cards built from string arrays. Subclasses supply only the launcher image resource. Every helper
 * reads binding, so they may run only after onCreate has set it.
 */
package com.melritra.guidelib.about.activity

import android.content.pm.PackageManager
import android.os.Bundle
import android.text.util.Linkify
import android.util.Log
import android.view.View
import androidx.annotation.StringRes
import com.melritra.guidelib.R
import com.melritra.guidelib.common.activity.AbstractGuideActivity
import com.melritra.guidelib.common.tool.CompatTool
import com.melritra.guidelib.common.tool.GuideUtils
import com.melritra.guidelib.databinding.AboutBinding
import com.melritra.guidelib.databinding.AboutConsultedTextBinding
import com.melritra.guidelib.databinding.CardHeaderTextBinding

/**
 * This abstract class extends [AbstractGuideActivity] and represents the about activity.
 */
abstract class AbstractAboutActivity : AbstractGuideActivity() {
    /**
     * Set in onCreate before setupView runs; each setup helper reads it, so calling them earlier
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var binding: AboutBinding

    /**
     * Drawable resource that setupView puts into the launcher image view.
     */
    protected abstract fun getLauncherImageResId(): Int


    /**
     * A NameNotFoundException from the package lookup is logged and turned into "?", so the
     * version line still formats and the screen still opens.
     */
    private fun getVersionName(): String {
        return try {
            CompatTool.getPackageInfo(this).versionName!!
        } catch (e: PackageManager.NameNotFoundException) {
            Log.e(TAG, "NameNotFound: " + e.message)
            "?"
        }
    }

    /**
     * Hides a header and body pair only when the string resource is empty; any other text leaves
     * the layout's visibility unchanged.
     */
    private fun hideIfNoText(
        @StringRes stringRes: Int, header: View,
        text: View
    ) {
        if (getString(stringRes) == "") {
            header.visibility = View.GONE
            text.visibility = View.GONE
        }
    }

    /**
     * Each entry of about_consulted_texts becomes its own row, parsed as HTML and added in array
     * order; an empty array hides the whole consulted card instead.
     */
    private fun setupConsulted() {
        val consultedTexts = resources.getStringArray(R.array.about_consulted_texts)
        if (consultedTexts.isEmpty()) {
            binding.consultedCard.visibility = View.GONE
            return
        }

        for (consultedText in consultedTexts) {
            // Passing false to attachToRoot keeps the layout params of consultedTexts, and the row
            // is then added by the explicit addView call.
            val itemBinding = AboutConsultedTextBinding.inflate(
                layoutInflater, binding.consultedTexts, false
            )
            itemBinding.aboutConsultedText.text = GuideUtils.fromHtml(consultedText)
            binding.consultedTexts.addView(itemBinding.root)
        }
    }

    /**
     * Pairs header i with text i by position. With headers [A, B] and texts [a, b], card A shows a
     * and card B shows b, so the texts array needs at least as many entries as the headers array.
     */
    private fun setupReferences() {
        val referenceHeaders = resources.getStringArray(R.array.about_reference_headers)
        val referenceTexts = resources.getStringArray(R.array.about_reference_texts)

        var i = 0
        for (referenceHeader in referenceHeaders) {
            val headerBinding = CardHeaderTextBinding.inflate(layoutInflater)

            headerBinding.header.text = referenceHeader
            headerBinding.text.text = GuideUtils.fromHtml(referenceTexts[i])
            // Linkify scans the text already set, so it must run after the HTML text is assigned.
            Linkify.addLinks(headerBinding.text, Linkify.WEB_URLS)

            binding.references.addView(headerBinding.root)
            ++i
        }
    }

    private fun setupView() {
        // The about_version format receives the app label first and the version name second.
        binding.version.text = String.format(
            getString(R.string.about_version), getAppLabel(), getVersionName()
        )
        Linkify.addLinks(binding.version, Linkify.WEB_URLS)

        binding.launcherImage.setImageResource(getLauncherImageResId())
        // The contact field gets only email links, not web links.
        Linkify.addLinks(binding.contact, Linkify.EMAIL_ADDRESSES)

        hideIfNoText(R.string.about_terms, binding.termsHeader, binding.terms)
        hideIfNoText(
            R.string.about_photographs,
            binding.photographsHeader,
            binding.photographs
        )
        hideIfNoText(
            R.string.about_illustrations,
            binding.illustrationsHeader,
            binding.illustrations
        )
        hideIfNoText(R.string.about_texts, binding.textsHeader, binding.texts)

        // References are added before consulted rows, each into its own container.
        setupReferences()
        setupConsulted()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The binding must exist before setContentView and before setupView reads its views.
        binding = AboutBinding.inflate(layoutInflater)
        setContentView(binding.getRoot())

        binding.toolbar.setTitle(R.string.about_title)
        setSupportActionBar(binding.toolbar)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        setupView()
    }

    companion object {
        private const val TAG = "AbstractAboutActivity"
    }
}
