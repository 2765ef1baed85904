package com.melritra.guide.birdlist.xeno

import com.melritra.guide.birdlist.activity.MainActivity
import com.melritra.guide.birdlist.test.ActivityHost
import com.melritra.guidelib.common.activity.GuideActivityCallback
import com.melritra.guidelib.xeno.model.Recording
import com.melritra.guidelib.xeno.read.XenoReadHelper
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.xenocanto.standin.XenoCantoStandIn
import java.util.Locale

/** XenoReadHelper's rules against the xeno-canto stand-in: paging, fallbacks, exemptions. */
@RunWith(RobolectricTestRunner::class)
class XenoReadHelperTest {
    companion object {
        @BeforeClass @JvmStatic fun startServer() = XenoCantoStandIn.start()
        @AfterClass @JvmStatic fun stopServer() = XenoCantoStandIn.stop()
    }

    @get:Rule
    val host = ActivityHost(MainActivity::class.java)

    private fun ids(name: String, altNames: List<String> = emptyList(), exempt: List<String> = emptyList()) =
        XenoReadHelper.getRecordings(host.activity as GuideActivityCallback, name, altNames, exempt)
            .map { (it as Recording).id }.sorted()

    private fun ids(vararg id: Int) = id.map(Int::toString)

    @Test
    fun readsEveryPageAndFallsBack() {
        // 9 of quality A over 3 pages: the best-quality answer is kept (the B and C ones are not asked for).
        assertEquals((900201..900209).map(Int::toString), ids("Dendrocopos major"))
        // 2 of quality A (fewer than 8): all 5 qualities instead, each once.
        assertEquals(ids(900101, 900102, 900103, 900104, 900105), ids("Struthio camelus"))
        // Alt names without recordings: the entity's own name.
        assertEquals(ids(901101, 901102, 901103), ids("Pica pica", listOf("Pica nowhere")))
    }

    @Test
    fun readsPagesUnderALocaleWithOtherDigits() {
        val locale = Locale.getDefault()
        Locale.setDefault(Locale.forLanguageTag("fa"))
        try {
            assertEquals((900201..900209).map(Int::toString), ids("Dendrocopos major"))
        } finally {
            Locale.setDefault(locale)
        }
    }

    @Test
    fun removesExemptSubspeciesAfterChoosingTheQuality() {
        // Without pinetorum 6 of quality A remain; the 9 best-quality ones still decided against all qualities.
        assertEquals(ids(900201, 900202, 900206, 900207, 900208, 900209), ids("Dendrocopos major", exempt = listOf("pinetorum")))
    }
}
