/*
 * Region lists the codes used for an entity's breeding and wintering areas, each with either a
 * flag drawable or a label string resource. Entity parses these constant names with valueOf from
 * comma-separated text and from parcels, so renaming a constant breaks strings stored under the
 * old name.
 */
package com.melritra.guidelib.main.model

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

import com.melritra.guidelib.R

/**
 * Each constant sets exactly one of flagId and stringRes and leaves the other 0, so callers must
 * check which one is nonzero. Declaration order also fixes EnumSet iteration order.
 */
enum class Region(@DrawableRes val flagId: Int, @StringRes val stringRes: Int) {
    AL(R.drawable.fl_albania, 0),
    AT(R.drawable.fl_austria, 0),
    BA(R.drawable.fl_bosnia_herzegovina, 0),
    BE(R.drawable.fl_belgium, 0),
    BG(R.drawable.fl_bulgaria, 0),
    BY(R.drawable.fl_belarus, 0),
    CH(R.drawable.fl_switzerland, 0),
    CZ(R.drawable.fl_czech_republic, 0),
    DE(R.drawable.fl_germany, 0),
    DK(R.drawable.fl_denmark, 0),
    EE(R.drawable.fl_estonia, 0),
    ES(R.drawable.fl_spain, 0),
    FI(R.drawable.fl_finland, 0),
    FR(R.drawable.fl_france, 0),
    GB(R.drawable.fl_united_kingdom, 0),
    GR(R.drawable.fl_greece, 0),
    HR(R.drawable.fl_croatia, 0),
    HU(R.drawable.fl_hungary, 0),
    IE(R.drawable.fl_ireland, 0),
    IS(R.drawable.fl_iceland, 0),
    IT(R.drawable.fl_italy, 0),
    LT(R.drawable.fl_lithuania, 0),
    LU(R.drawable.fl_luxembourg, 0),
    LV(R.drawable.fl_latvia, 0),
    MD(R.drawable.fl_moldova, 0),
    ME(R.drawable.fl_montenegro, 0),
    MK(R.drawable.fl_north_macedonia, 0),
    NL(R.drawable.fl_netherlands, 0),
    NO(R.drawable.fl_norway, 0),
    PL(R.drawable.fl_poland, 0),
    PT(R.drawable.fl_portugal, 0),
    RO(R.drawable.fl_romania, 0),
    RS(R.drawable.fl_serbia, 0),
    SE(R.drawable.fl_sweden, 0),
    SI(R.drawable.fl_slovenia, 0),
    SK(R.drawable.fl_slovakia, 0),
    UA(R.drawable.fl_ukraine, 0),
    /**
     * From here on, entries have a label string and no flag.
     */
    IOC_AF(0, R.string.region_ioc_af),
    IOC_AN(0, R.string.region_ioc_an),
    IOC_AO(0, R.string.region_ioc_ao),
    IOC_AU(0, R.string.region_ioc_au),
    IOC_IO(0, R.string.region_ioc_io),
    IOC_MA(0, R.string.region_ioc_ma),
    IOC_NA(0, R.string.region_ioc_na),
    IOC_OR(0, R.string.region_ioc_or),
    IOC_PAL(0, R.string.region_ioc_pal),
    IOC_PO(0, R.string.region_ioc_po),
    IOC_SA(0, R.string.region_ioc_sa),
    IOC_SO(0, R.string.region_ioc_so),
    IOC_TRO(0, R.string.region_ioc_tro);

}
