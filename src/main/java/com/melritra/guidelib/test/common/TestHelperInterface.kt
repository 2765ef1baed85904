/*
 * Lists what guide tests need from a per-app helper: parsed details, groups, entities, keys and
 * taxonomies, distribution strings, asset image paths and two view ids. AbstractTestHelper
 * supplies the parsing members, and the rest are left to implementers.
 */
package com.melritra.guidelib.test.common

import android.content.res.XmlResourceParser

import androidx.annotation.IdRes

import com.melritra.guidelib.detail.model.Detail
import com.melritra.guidelib.key.model.Key
import com.melritra.guidelib.main.model.Entity
import com.melritra.guidelib.main.model.Group
import com.melritra.guidelib.main.model.Taxonomy

import java.io.IOException

import org.xmlpull.v1.XmlPullParserException

interface TestHelperInterface {

    fun getDetail(entity: Entity): Detail

    @Throws(XmlPullParserException::class)
    fun getDetails(): List<Detail>

    @Throws(IOException::class, XmlPullParserException::class)
    fun getDistributions(): List<String>

    @Throws(XmlPullParserException::class)
    fun getEntities(): List<Entity>

    @Throws(XmlPullParserException::class)
    fun getGroups(): List<Group>

    @IdRes
    fun getWinteringViewId(): Int

    @IdRes
    fun getBreedingViewId(): Int

    /**
     * This may return null, and AbstractTestHelper.getKeys then returns an empty map.
     */
    fun getKeysXmlParser(): XmlResourceParser?

    fun getKeys(): Map<Int, Key>

    /**
     * These paths are relative to the target app's assets, and AbstractAssetImagesTest compares
     * them with Image.file values.
     */
    fun getLargeImageFilePaths(): List<String>

    fun getTaxonomies(): Map<Int, Taxonomy>

    /**
     * Each path is compared with Entity.thumbnail and must name a 128 by 128 image.
     */
    fun getThumbnailImageFilePaths(): List<String>
}
