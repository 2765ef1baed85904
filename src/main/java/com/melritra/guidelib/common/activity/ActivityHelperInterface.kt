package com.melritra.guidelib.common.activity

import androidx.annotation.XmlRes
import com.melritra.guidelib.imagekey.tool.ImageKeyToolInterface

interface ActivityHelperInterface {
    /**
     * XML resource ids for the groups, keys and taxonomies definitions, supplied by each app.
     */
    @get:XmlRes
    val groupsXmlResId: Int

    @get:XmlRes
    val keysXmlResId: Int

    @get:XmlRes
    val taxonomiesXmlResId: Int

    /**
     * Returns [XenoRead] entity alternative names.
     * @param entityName Name of the [XenoRead] entity.
     * @return List of alt names.
     */
    fun getXenoAltNames(entityName: String): List<String>


    /**
     * Returns the exempt subspecies names of the given [XenoRead] entity.
     */
    fun getXenoExemptSubspecies(entityName: String): List<String>

    /**
     * Returns the [ImageKeyToolInterface] to use, or null by default.
     */
    val imageKeyTool: ImageKeyToolInterface? get() {
        // Returning null means the app provides no image key tool. Implementers override this to
        // supply one.
        return null
    }
}
