/*
 * tap finds a species by its Latin name in the helper's entity list, switches to the systematic
 * list and clicks that row. If a DetailActivity opened, it returns the visible texts of the facts
 * page. The tests cover a free species, one with wingspan and wintering data, one without detail
 * XML, and the purchase gate driven through BillingTestAccess. Billing test state and the
 * purchased flag in the GuideState singleton are held outside the activity, so the After method
 * resets both and every test starts unpaid.
 */
package com.melritra.guide.birdlist.detail

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.espresso.Espresso.onView
import androidx.test.espresso.action.ViewActions.click
import androidx.test.espresso.contrib.RecyclerViewActions.actionOnItemAtPosition
import androidx.test.espresso.matcher.ViewMatchers.withId
import com.android.billingclient.api.BillingTestAccess
import com.melritra.guide.birdlist.R
import com.melritra.guide.birdlist.activity.DetailActivity
import com.melritra.guide.birdlist.activity.MainActivity
import com.melritra.guide.birdlist.test.ActivityHost
import com.melritra.guide.birdlist.test.TestHelper
import com.melritra.guidelib.common.activity.GuideState
import com.melritra.guidelib.common.activity.ListMode
import com.melritra.guidelib.common.model.Translated
import com.melritra.guidelib.detail.fragment.facts.FactsFragment
import com.melritra.guidelib.test.common.AbstractGuideTest
import com.melritra.guidelib.test.ui.common.UITestTool
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

/** Opening a species from the systematic list: the purchase gate, then the facts tab it shows. */
@RunWith(RobolectricTestRunner::class)
class OpenDetailTest : AbstractGuideTest() {
    @get:Rule
    val host = ActivityHost(MainActivity::class.java)

    override fun createTestHelper() = TestHelper(targetContext)

    @After
    fun unpaid() {
        BillingTestAccess.reset()
        GuideState.getInstance().isDetailPurchased = false
    }

    /** Taps the species in the systematic list; returns the texts its facts tab shows, or null when no detail opened. */
    private fun tap(latinName: String): List<String>? {
        // The same index serves as the row position and as the page tag, so the systematic list
        // must show entities in the helper's order.
        val index = testHelper.getEntities().indexOfFirst { it.getName(Translated.Language.la) == latinName }
        UITestTool.selectList(UITestTool.getItemText(ListMode.SYST))
        onView(withId(R.id.recycler_view)).perform(actionOnItemAtPosition<RecyclerView.ViewHolder>(index, click()))
        // When the purchase gate keeps MainActivity in front, the safe cast yields null and tap
        // returns null without looking for a page.
        val detail = host.activity as? DetailActivity ?: return null
        val page = detail.supportFragmentManager.findFragmentByTag("f$index") as FactsFragment
        return texts(page.requireView())
    }

    /**
     * A view that is not VISIBLE drops out with all its children, so a hidden section adds no
     * texts even if its labels are set.
     */
    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString())
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun assertShown(shown: List<String>, vararg expected: String) =
        expected.forEach { assertTrue("'$it' not in $shown", it in shown) }

    @Test
    fun freeSpeciesOpensOnItsFacts() {
        val shown = tap("Struthio camelus")!!
        assertShown(shown, "English", "Struthioniformes / Ostriches / Common Ostrich", "Latin (scientific)",
            "Struthioniformes / Struthionidae / Struthio camelus",
            "Breeding", "Africa", "Description", "Habitat", "Open savanna and semi-desert.",
            "175–280 cm", "63–145 kg", "30–40 years", "Adult male.", "Adult female.")
        // Counted exactly rather than by presence, so a third placeholder on this page fails the
        // test.
        assertEquals(2, shown.count { it == "Placeholder" })
    }

    @Test
    fun factsShowWingspanAndWintering() {
        val shown = tap("Jynx torquilla")!!
        assertShown(shown, "16–17 cm", "Wingspan", "25–27 cm", "30–45 g", "Breeding", "Palearctic",
            "Wintering", "Africa, Oriental Region", "Sound", "A series of loud, nasal calls in spring.")
        assertTrue("Max. age" !in shown)
    }

    @Test
    fun speciesWithoutDetailXmlShowsNamesAndTaxonomy() {
        val shown = tap("Struthio molybdophanes")!!
        assertShown(shown, "Struthioniformes / Ostriches / Somali Ostrich", "Struthioniformes / Struthionidae / Struthio molybdophanes")
        // Without detail XML, no size value, Description heading or placeholder may be visible,
        // only names and taxonomy.
        assertTrue(shown.none { it.endsWith(" cm") || it == "Description" || it == "Placeholder" })
    }

    @Test
    fun otherSpeciesStaysUnpaid() {
        assertEquals(null, tap("Pica pica"))
        assertTrue(host.activity is MainActivity)
        // A purchase flow that does not complete leaves the flag false.
        assertTrue(!GuideState.getInstance().isDetailPurchased)
    }

    @Test
    fun purchaseOpensEveryDetail() {
        BillingTestAccess.setPurchaseFlowCompletes(true)
        // The first tap runs the purchase instead of opening the detail, so it returns null and
        // shows the acknowledgement toast; only the second tap reaches the page.
        assertEquals(null, tap("Pica pica"))
        assertEquals(targetContext.getString(R.string.main_purchase_detail_acknowledged), ShadowToast.getTextOfLatestToast())
        assertShown(tap("Pica pica")!!, "44–46 cm", "Open country with trees, farmland and towns.")
    }
}
