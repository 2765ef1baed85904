package com.melritra.guide.birdlist.test

import android.content.Context
import android.content.res.XmlResourceParser
import com.melritra.guide.birdlist.R
import com.melritra.guidelib.test.common.AbstractTestHelper

/** The app's test access to its guide data: the XML resources, asset folders and filter views. */
class TestHelper(private val context: Context) : AbstractTestHelper(context) {

    override fun getDetailXmlParsers(): List<XmlResourceParser> = listOf(
        R.xml.struthio_camelus, R.xml.jynx_torquilla, R.xml.dendrocopos_major,
        R.xml.fringilla_coelebs, R.xml.pica_pica
    ).map { context.resources.getXml(it) }

    override fun getGroupsXmlParser(): XmlResourceParser = context.resources.getXml(R.xml.aaa_groups)

    override fun getTaxonomiesXmlParser(): XmlResourceParser = context.resources.getXml(R.xml.aaa_taxonomies)

    // The app shows no wintering filter (MainActivity: RegionDisplayType.GONE); 0 says so to the tests.
    override fun getWinteringViewId() = 0

    override fun getBreedingViewId() = R.id.breeding_text

    override fun getKeysXmlParser(): XmlResourceParser? = null

    override fun getLargeImageFilePaths() = assetPaths("img")

    override fun getThumbnailImageFilePaths() = assetPaths("tn")

    private fun assetPaths(dir: String) = context.assets.list(dir)!!.map { "$dir/$it" }
}
