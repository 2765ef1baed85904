/*
 * Runs the shared detail XML checks against this app's data under Robolectric and fills in their
 * app-specific hooks. The helper narrows each group to entities that have detail XML. The hooks
 * require wiki links in three languages, a length for each entity and at least one image per
 * detail. Three extra tests cover parcelling a Translated, reading an indented min-max element and
 * trimming parentheses.
 */
package com.melritra.guide.birdlist.data

import android.os.Parcel
import android.util.Xml
import com.melritra.guide.birdlist.test.TestHelper
import com.melritra.guidelib.common.model.ElementStack
import com.melritra.guidelib.common.model.MinMax
import com.melritra.guidelib.common.model.Translated
import com.melritra.guidelib.common.parser.MinMaxParser
import com.melritra.guidelib.detail.model.Detail
import com.melritra.guidelib.main.model.Entity
import com.melritra.guidelib.main.model.Group
import com.melritra.guidelib.test.common.TestHelperInterface
import com.melritra.guidelib.test.common.TestTool
import com.melritra.guidelib.test.nonui.res.xml.AbstractXmlDetailTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.StringReader

@RunWith(RobolectricTestRunner::class)
class XmlDetailTest : AbstractXmlDetailTest() {
    /**
     * Species without a detail XML (DetailXmlRes 0) get generated wiki links instead, so the
     * detail XML test sees only the groups' entities that have one.
     */
    override fun createTestHelper(): TestHelperInterface = object : TestHelperInterface by TestHelper(targetContext) {
        // A fresh TestHelper supplies the groups, and the delegate serves every other member. Each
        // group is rebuilt with only the entities whose detailXmlRes is non-zero, so a group whose
        // species all lack one comes out empty.
        override fun getGroups(): List<Group> = TestHelper(targetContext).getGroups().map { group ->
            Group().apply { group.entities.filter { it.detailXmlRes != 0 }.forEach { addEntity(it) } }
        }
    }

    override val maxSignificantDigits = 3

    override fun testWikiText(wiki: Translated) {
        // Only English, Dutch and Swedish are checked. Each link must start with the wiki path on
        // that language code's mobile Wikipedia host.
        for (language in listOf(Translated.Language.en, Translated.Language.nl, Translated.Language.sv)) {
            val link = wiki.getText(language)
            // The !! makes a missing text for one of these languages fail with
            // NullPointerException rather than this assertion's message.
            assertTrue("$link links to the $language wiki.", link!!.startsWith("https://$language.m.wikipedia.org/wiki/"))
        }
    }

    override fun testDetailValuesForEntity(detail: Detail, entity: Entity) =
        assertNotNull("$entity has a length.", detail.length)

    override fun testDetailSpecifics(detail: Detail) =
        assertTrue("The detail has at least one image.", detail.getAllImages().isNotEmpty())

    @Test
    fun textWithoutLanguageSurvivesParcelling() {
        val parcel = Parcel.obtain()
        // Text set under a null language is kept as its own entry next to the English one, and
        // both must come back after the round trip.
        Translated().apply { setText(null, "Kestrel"); setText(Translated.Language.en, "Common Kestrel") }.writeToParcel(parcel, 0)
        // Writing left the position at the end, so it is rewound before reading.
        parcel.setDataPosition(0)
        val copy = Translated.CREATOR.createFromParcel(parcel)
        assertEquals("Kestrel", copy.getText(null))
        assertEquals("Common Kestrel", copy.getText(Translated.Language.en))
    }

    @Test
    fun minMaxReadsIndentedXml() {
        // nextTag moves onto the Length start tag. The newlines and indentation between the child
        // tags are what parse must skip.
        val parser = Xml.newPullParser().apply { setInput(StringReader("<Length Unit=\"cm\">\n  <Min>10</Min>\n  <Max>20</Max>\n</Length>")); nextTag() }
        // The stack starts with Length pushed, matching where the parser stands. The result should
        // be 10 to 20 in cm.
        assertEquals(MinMax(10.0, 20.0, MinMax.Unit.cm), MinMaxParser().parse(parser, ElementStack().apply { push(parser.name) }))
    }

    /**
     * Only the contents of parentheses that follow an opening one are emptied. The leading 1) has
     * no opening partner and stays, so adult and young are removed.
     */
    @Test
    fun trimsParenthesesAfterAnEarlierClosingOne() =
        assertEquals("1) Male (), female ()", TestTool.trimParenthesesOfContent("1) Male (adult), female (young)"))
}
