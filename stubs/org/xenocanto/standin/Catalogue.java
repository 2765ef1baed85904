/*
 * STAND-IN, not the real service: the small recordings catalogue of the local xeno-canto stand-in server
 * (see XenoCantoStandIn). The real xeno-canto API cannot be reached here; this table holds a few made-up
 * recordings for species of the guide data, and each recording's audio is a short generated MP3 of silence.
 */
package org.xenocanto.standin;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** The recordings the stand-in serves, how a query selects them, and their audio bytes. */
public final class Catalogue {

    /** One recording, with the fields of the xeno-canto API 2 answer. A null lat/lng is sent as JSON null. */
    public static final class Recording {
        public final String id, gen, sp, ssp, en, rec, cnt, loc, lat, lng, alt, type, q, length, date, time;

        Recording(String... f) {
            id = f[0]; gen = f[1]; sp = f[2]; ssp = f[3]; en = f[4]; rec = f[5]; cnt = f[6]; loc = f[7];
            lat = f[8]; lng = f[9]; alt = f[10]; type = f[11]; q = f[12]; length = f[13]; date = f[14]; time = f[15];
        }

        public String fileUrl() {
            return "https://xeno-canto.org/" + id + "/download";
        }

        public String fileName() {
            return "XC" + id + "-" + gen + "-" + sp + ".mp3";
        }

        /** Seconds of "m:ss" or "h:mm:ss". */
        public int seconds() {
            int total = 0;
            for (String part : length.split(":")) {
                total = total * 60 + Integer.parseInt(part);
            }
            return total;
        }
    }

    /** Recordings per answer page; small, so that answers come in several pages. */
    public static final int PAGE_SIZE = 4;

    /*
     * Species of the guide data (res/xml/aaa_groups.xml) and the cases they exercise in the app:
     * - Dendrocopos major: 9 recordings of quality A (8 or more), so the app keeps the best-quality answer (3 pages).
     * - Fringilla coelebs: 7 of quality A, so the app asks again for all qualities (12, 3 pages); its subspecies
     *   spodiogenys, canariensis, palmae, ombriosa and moreletti are exempt for it in the app's tables.
     * - Accipiter gentilis: subspecies atricapillus exempt. Strix uralensis: alt names "Strix davidi" and itself.
     * - Struthio molybdophanes and others of the guide data have no recordings here (the app's empty-list message).
     * Reached only through alt names of the app's tables (no recordings under their own names), for species the guide
     * data may add: Fringilla canariensis ("Fringilla coelebs canariensis/bakeri/ombriosa/palmae"), Dryobates pernyii
     * ("Dryobates cathpharius pernyii"; pernyii is exempt for Dryobates cathpharius) and Amblyornis germanus
     * ("Amblyornis macgregoriae germana"; exempt for Amblyornis macgregoriae).
     */
    private static final String[][] ROWS = {
        // id, gen, sp, ssp, en, rec, cnt, loc, lat, lng, alt, type, q, length, date, time
        {"900101", "Struthio", "camelus", "australis", "Common Ostrich", "Thandi Mokoena", "South Africa", "Kgalagadi Transfrontier Park, Northern Cape", "-25.77", "20.63", "920", "call", "A", "0:18", "2018-09-14", "07:30"},
        {"900102", "Struthio", "camelus", "massaicus", "Common Ostrich", "Joseph Kamau", "Kenya", "Maasai Mara, Narok County", "-1.49", "35.14", "1600", "song", "A", "0:42", "2016-02-07", "05:50"},
        {"900103", "Struthio", "camelus", "camelus", "Common Ostrich", "Amina Oumar", "Chad", "Ouadi Rime-Ouadi Achim, Batha", "15.5", "19.5", "450", "call", "B", "0:11", "2014-03-21", "18:10"},
        {"900104", "Struthio", "camelus", "australis", "Common Ostrich", "Hendrik van Wyk", "Namibia", "Etosha National Park, Oshana", "-18.86", "16.33", "1080", "alarm call", "B", "0:09", "2021-06-23", "09:15"},
        {"900105", "Struthio", "camelus", "", "Common Ostrich", "Hendrik van Wyk", "Botswana", "Central Kalahari", null, null, "", "call", "C", "0:06", "2012-11-02", "?"},

        {"900201", "Dendrocopos", "major", "major", "Great Spotted Woodpecker", "Lena Virtanen", "Finland", "Nuuksio, Espoo", "60.3", "24.5", "80", "drumming", "A", "0:25", "2022-04-02", "06:40"},
        {"900202", "Dendrocopos", "major", "major", "Great Spotted Woodpecker", "Erik Lindqvist", "Sweden", "Tyresta, Stockholm", "59.18", "18.29", "40", "call", "A", "0:14", "2020-03-15", "08:05"},
        {"900203", "Dendrocopos", "major", "pinetorum", "Great Spotted Woodpecker", "Jan Nowak", "Poland", "Bialowieza Forest, Podlaskie", "52.7", "23.87", "170", "drumming", "A", "0:31", "2019-04-11", "05:55"},
        {"900204", "Dendrocopos", "major", "pinetorum", "Great Spotted Woodpecker", "Klaus Brenner", "Germany", "Schorfheide, Brandenburg", "52.9", "13.6", "60", "call", "A", "0:08", "2023-01-28", "10:20"},
        {"900205", "Dendrocopos", "major", "pinetorum", "Great Spotted Woodpecker", "Sophie Laurent", "France", "Foret de Fontainebleau, Seine-et-Marne", "48.4", "2.7", "120", "alarm call", "A", "0:12", "2021-05-19", "07:45"},
        {"900206", "Dendrocopos", "major", "anglicus", "Great Spotted Woodpecker", "Owen Hughes", "United Kingdom", "Wyre Forest, Worcestershire", "52.38", "-2.35", "150", "drumming", "A", "0:22", "2018-03-30", "06:15"},
        {"900207", "Dendrocopos", "major", "anglicus", "Great Spotted Woodpecker", "Owen Hughes", "United Kingdom", "New Forest, Hampshire", "50.87", "-1.6", "40", "call, begging call", "A", "0:47", "2017-06-04", "11:30"},
        {"900208", "Dendrocopos", "major", "hispanus", "Great Spotted Woodpecker", "Lucia Ortega", "Spain", "Sierra de Guadarrama, Madrid", "40.8", "-4.0", "1400", "call", "A", "0:10", "2022-10-09", "09:00"},
        {"900209", "Dendrocopos", "major", "numidus", "Great Spotted Woodpecker", "Youssef Benali", "Algeria", "Chrea, Blida", "36.42", "2.88", "1450", "drumming", "A", "0:19", "2015-04-16", "07:10"},
        {"900210", "Dendrocopos", "major", "japonicus", "Great Spotted Woodpecker", "Haruto Sato", "Japan", "Karuizawa, Nagano", "36.34", "138.63", "1000", "call", "B", "0:07", "2016-05-22", "05:35"},
        {"900211", "Dendrocopos", "major", "major", "Great Spotted Woodpecker", "Lena Virtanen", "Finland", "Oulu", "65.01", "25.47", "10", "flight call", "B", "0:05", "2020-08-12", "16:20"},
        {"900212", "Dendrocopos", "major", "pinetorum", "Great Spotted Woodpecker", "Klaus Brenner", "Germany", "Spreewald, Brandenburg", "51.87", "14.0", "50", "drumming", "B", "1:05", "2019-02-20", "08:50"},
        {"900213", "Dendrocopos", "major", "", "Great Spotted Woodpecker", "Jan Nowak", "Poland", "Kampinos, Mazowieckie", "52.33", "20.5", "80", "call", "C", "0:04", "2013-12-01", "12:00"},

        {"900301", "Picus", "viridis", "viridis", "European Green Woodpecker", "Sophie Laurent", "France", "Camargue, Bouches-du-Rhone", "43.52", "4.5", "2", "song", "A", "0:16", "2021-03-08", "07:25"},
        {"900302", "Picus", "viridis", "viridis", "European Green Woodpecker", "Owen Hughes", "United Kingdom", "Richmond Park, London", "51.44", "-0.27", "50", "call", "B", "0:09", "2019-09-27", "10:40"},
        {"900303", "Picus", "viridis", "viridis", "European Green Woodpecker", "Pieter de Vries", "Netherlands", "Veluwe, Gelderland", "52.1", "5.8", "60", "call", "C", "0:05", "2014-07-15", "14:05"},

        {"900401", "Dryobates", "cathpharius", "cathpharius", "Crimson-breasted Woodpecker", "Pema Sherpa", "Nepal", "Langtang National Park, Bagmati", "28.15", "85.55", "2800", "call", "A", "0:13", "2019-11-05", "08:30"},
        {"900402", "Dryobates", "cathpharius", "ludlowi", "Crimson-breasted Woodpecker", "Karma Wangchuk", "Bhutan", "Thrumshing La, Mongar", "27.25", "91.18", "3000", "drumming", "B", "0:20", "2017-04-18", "07:00"},
        {"900403", "Dryobates", "cathpharius", "pyrrhothorax", "Crimson-breasted Woodpecker", "Rahul Das", "India", "Mishmi Hills, Arunachal Pradesh", "28.08", "95.88", "2400", "call", "A", "0:07", "2022-02-14", "09:45"},
        {"900404", "Dryobates", "cathpharius", "tenebrosus", "Crimson-breasted Woodpecker", "Nguyen Van An", "Vietnam", "Fansipan, Lao Cai", "22.3", "103.78", "2600", "call", "C", "0:06", "2016-12-03", "11:10"},
        {"900405", "Dryobates", "cathpharius", "pernyii", "Crimson-breasted Woodpecker", "Li Wei", "China", "Wolong, Sichuan", "31.03", "103.17", "2500", "call", "A", "0:15", "2021-05-02", "06:50"},
        {"900406", "Dryobates", "cathpharius", "pernyii", "Crimson-breasted Woodpecker", "Zhang Min", "China", "Baihualing, Yunnan", "25.3", "98.8", "2100", "drumming", "A", "0:28", "2018-03-25", "07:35"},
        {"900407", "Dryobates", "cathpharius", "pernyii", "Crimson-breasted Woodpecker", "Li Wei", "China", "Labahe, Sichuan", "30.25", "102.4", "2300", "alarm call", "B", "0:10", "2023-04-09", "10:15"},

        {"900501", "Fringilla", "coelebs", "coelebs", "Common Chaffinch", "Erik Lindqvist", "Sweden", "Uppsala", "59.86", "17.64", "20", "song", "A", "0:21", "2022-05-10", "05:20"},
        {"900502", "Fringilla", "coelebs", "coelebs", "Common Chaffinch", "Klaus Brenner", "Germany", "Harz, Sachsen-Anhalt", "51.78", "10.62", "800", "song", "A", "0:35", "2020-04-26", "06:10"},
        {"900503", "Fringilla", "coelebs", "coelebs", "Common Chaffinch", "Lena Virtanen", "Finland", "Helsinki", "60.17", "24.94", "15", "call", "A", "0:11", "2019-06-01", "09:30"},
        {"900504", "Fringilla", "coelebs", "coelebs", "Common Chaffinch", "Jan Nowak", "Poland", "Bialowieza Forest, Podlaskie", "52.7", "23.87", "170", "song", "B", "1:12", "2018-05-14", "04:55"},
        {"900505", "Fringilla", "coelebs", "coelebs", "Common Chaffinch", "Sophie Laurent", "France", "Vosges, Grand Est", "48.0", "7.0", "900", "flight call", "C", "0:04", "2015-10-12", "08:15"},
        {"900506", "Fringilla", "coelebs", "gengleri", "Common Chaffinch", "Owen Hughes", "United Kingdom", "Forest of Dean, Gloucestershire", "51.8", "-2.55", "200", "song", "A", "0:26", "2021-04-15", "06:45"},
        {"900507", "Fringilla", "coelebs", "spodiogenys", "Common Chaffinch", "Youssef Benali", "Tunisia", "Ain Draham, Jendouba", "36.78", "8.69", "800", "song", "B", "0:30", "2017-03-29", "07:20"},
        {"900508", "Fringilla", "coelebs", "canariensis", "Common Chaffinch", "Carmen Delgado", "Spain", "Anaga, Tenerife", "28.55", "-16.2", "900", "song", "A", "0:24", "2020-02-18", "08:40"},
        {"900509", "Fringilla", "coelebs", "canariensis", "Common Chaffinch", "Carmen Delgado", "Spain", "Las Mercedes, Tenerife", "28.53", "-16.27", "850", "call", "B", "0:08", "2020-02-19", "09:05"},
        {"900510", "Fringilla", "coelebs", "palmae", "Common Chaffinch", "Carmen Delgado", "Spain", "Los Tilos, La Palma", "28.79", "-17.8", "600", "song", "A", "0:19", "2019-03-07", "10:00"},
        {"900511", "Fringilla", "coelebs", "ombriosa", "Common Chaffinch", "Diego Herrera", "Spain", "El Golfo, El Hierro", "27.76", "-18.01", "400", "song", "B", "0:27", "2018-04-02", "07:50"},
        {"900512", "Fringilla", "coelebs", "moreletti", "Common Chaffinch", "Joao Medeiros", "Portugal", "Furnas, Sao Miguel, Azores", "37.77", "-25.31", "300", "song", "A", "0:23", "2022-06-20", "06:30"},

        {"900601", "Carduelis", "carduelis", "carduelis", "European Goldfinch", "Sophie Laurent", "France", "Parc de la Tete d'Or, Lyon", "45.78", "4.85", "170", "song", "A", "0:33", "2021-04-30", "08:25"},
        {"900602", "Carduelis", "carduelis", "britannica", "European Goldfinch", "Owen Hughes", "United Kingdom", "Holkham, Norfolk", "52.96", "0.8", "5", "call", "A", "0:09", "2020-07-11", "11:50"},
        {"900603", "Carduelis", "carduelis", "parva", "European Goldfinch", "Lucia Ortega", "Spain", "Donana, Huelva", "37.0", "-6.44", "10", "song", "B", "0:41", "2018-03-03", "09:35"},
        {"900604", "Carduelis", "carduelis", "carduelis", "European Goldfinch", "Klaus Brenner", "Germany", "Auwald, Leipzig", "51.33", "12.33", "110", "flight call", "B", "0:06", "2016-10-22", "13:15"},

        {"900701", "Amblyornis", "macgregoriae", "macgregoriae", "MacGregor's Bowerbird", "Ruth Kila", "Papua New Guinea", "Tari Gap, Hela", "-5.95", "143.13", "2600", "song", "A", "0:38", "2017-08-19", "07:05"},
        {"900702", "Amblyornis", "macgregoriae", "macgregoriae", "MacGregor's Bowerbird", "Samuel Wari", "Papua New Guinea", "Ambua, Hela", "-5.96", "143.07", "2100", "call", "B", "0:12", "2015-09-02", "10:25"},
        {"900703", "Amblyornis", "macgregoriae", "germana", "MacGregor's Bowerbird", "Ruth Kila", "Papua New Guinea", "Mount Rawlinson, Morobe", "-6.5", "147.3", "2400", "song", "A", "0:29", "2019-10-06", "06:55"},
        {"900704", "Amblyornis", "macgregoriae", "germana", "MacGregor's Bowerbird", "Samuel Wari", "Papua New Guinea", "Saruwaged Range, Morobe", "-6.3", "147.0", "2800", "song, imitation", "C", "0:51", "2022-07-13", "08:10"},

        {"900801", "Jynx", "torquilla", "torquilla", "Eurasian Wryneck", "Erik Lindqvist", "Sweden", "Oland, Kalmar", "56.67", "16.64", "20", "song", "A", "0:19", "2021-05-06", "06:05"},
        {"900802", "Jynx", "torquilla", "tschusii", "Eurasian Wryneck", "Marco Bianchi", "Italy", "Parco del Ticino, Lombardia", "45.4", "8.9", "100", "call", "B", "0:08", "2019-04-21", "08:35"},

        {"900901", "Accipiter", "gentilis", "gentilis", "Northern Goshawk", "Klaus Brenner", "Germany", "Duebener Heide, Sachsen", "51.62", "12.62", "150", "call", "A", "0:14", "2020-03-22", "09:10"},
        {"900902", "Accipiter", "gentilis", "buteoides", "Northern Goshawk", "Lena Virtanen", "Finland", "Kuusamo, Northern Ostrobothnia", "65.96", "29.18", "250", "alarm call", "B", "0:11", "2018-06-09", "10:30"},
        {"900903", "Accipiter", "gentilis", "atricapillus", "Northern Goshawk", "Dana Whitfield", "United States", "Seney, Michigan", "46.35", "-85.95", "220", "alarm call", "A", "0:17", "2019-05-28", "07:55"},
        {"900904", "Accipiter", "gentilis", "atricapillus", "Northern Goshawk", "Dana Whitfield", "United States", "Chiricahua Mountains, Arizona", "31.88", "-109.2", "2400", "call", "A", "0:09", "2022-06-14", "06:25"},

        {"901001", "Strix", "uralensis", "liturata", "Ural Owl", "Lena Virtanen", "Finland", "Liesjarvi, Tavastia Proper", "60.68", "23.86", "110", "song", "A", "0:36", "2021-03-02", "21:40"},
        {"901002", "Strix", "uralensis", "macroura", "Ural Owl", "Jan Nowak", "Poland", "Bieszczady, Podkarpackie", "49.1", "22.55", "800", "call", "C", "0:10", "2016-02-26", "19:15"},
        {"901003", "Strix", "davidi", "", "Sichuan Wood Owl", "Li Wei", "China", "Wolong, Sichuan", "31.03", "103.17", "2900", "song", "A", "0:27", "2020-04-12", "20:50"},
        {"901004", "Strix", "davidi", "", "Sichuan Wood Owl", "Zhang Min", "China", "Jiuzhaigou, Sichuan", "33.2", "103.9", "2600", "call", "B", "0:13", "2017-10-30", "22:05"},

        {"901101", "Pica", "pica", "pica", "Eurasian Magpie", "Klaus Brenner", "Germany", "Tiergarten, Berlin", "52.51", "13.36", "35", "call", "A", "0:12", "2022-02-03", "08:00"},
        {"901102", "Pica", "pica", "pica", "Eurasian Magpie", "Owen Hughes", "United Kingdom", "Botanic Garden, Cambridge", "52.19", "0.13", "15", "alarm call", "B", "0:15", "2020-01-30", "16:45"},
        {"901103", "Pica", "pica", "melanotos", "Eurasian Magpie", "Lucia Ortega", "Spain", "Casa de Campo, Madrid", "40.42", "-3.75", "650", "call", "C", "0:07", "2015-09-18", "11:25"},
    };

    public static final List<Recording> RECORDINGS = new ArrayList<>();

    static {
        for (String[] row : ROWS) {
            RECORDINGS.add(new Recording(row));
        }
    }

    private Catalogue() {
    }

    /**
     * The recordings a query's free text names, as xeno-canto matches it: "genus species", "genus species
     * subspecies", the English name, or the genus alone (case and extra spaces do not matter); quality null
     * means any quality.
     */
    public static List<Recording> find(String name, String quality) {
        String wanted = name.trim().replaceAll("\\s+", " ").toLowerCase(Locale.ROOT);
        List<Recording> found = new ArrayList<>();
        for (Recording r : RECORDINGS) {
            String species = (r.gen + " " + r.sp).toLowerCase(Locale.ROOT);
            boolean nameMatches = wanted.equals(species)
                    || (!r.ssp.isEmpty() && wanted.equals(species + " " + r.ssp.toLowerCase(Locale.ROOT)))
                    || wanted.equals(r.en.toLowerCase(Locale.ROOT))
                    || wanted.equals(r.gen.toLowerCase(Locale.ROOT));
            if (nameMatches && (quality == null || quality.equalsIgnoreCase(r.q))) {
                found.add(r);
            }
        }
        return found;
    }

    public static Recording byId(String id) {
        for (Recording r : RECORDINGS) {
            if (r.id.equals(id)) {
                return r;
            }
        }
        return null;
    }

    /**
     * The recording's audio: an ID3v2.3 tag naming it, then MPEG-1 Layer III frames of silence (mono, 44.1 kHz,
     * 32 kbit/s) lasting the recording's length.
     */
    public static byte[] audio(Recording r) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ByteArrayOutputStream frames = new ByteArrayOutputStream();
        id3TextFrame(frames, "TIT2", "XC" + r.id + " " + r.gen + " " + r.sp + (r.ssp.isEmpty() ? "" : " " + r.ssp) + " " + r.type);
        id3TextFrame(frames, "TPE1", r.rec);
        int tagSize = frames.size();
        out.writeBytes(new byte[] {'I', 'D', '3', 3, 0, 0,
                (byte) ((tagSize >> 21) & 0x7f), (byte) ((tagSize >> 14) & 0x7f), (byte) ((tagSize >> 7) & 0x7f), (byte) (tagSize & 0x7f)});
        out.writeBytes(frames.toByteArray());
        // 1152 samples a frame at 44100 Hz; a frame holds 144 * 32000 / 44100 = 104.49 bytes, padded to 105 as needed.
        long frameCount = (long) Math.ceil(Math.max(1, r.seconds()) * 44100.0 / 1152);
        for (long i = 0; i < frameCount; i++) {
            int size = (int) ((i + 1) * 144 * 32000 / 44100 - i * 144 * 32000 / 44100);
            byte[] frame = new byte[size];
            frame[0] = (byte) 0xFF;
            frame[1] = (byte) 0xFB; // MPEG-1, Layer III, no CRC
            frame[2] = (byte) (0x10 | (size == 105 ? 0x02 : 0)); // 32 kbit/s, 44.1 kHz, padding bit
            frame[3] = (byte) 0xC4; // mono, original
            out.writeBytes(frame); // zero side information and main data: silence
        }
        return out.toByteArray();
    }

    private static void id3TextFrame(ByteArrayOutputStream out, String id, String text) {
        byte[] value = text.getBytes(StandardCharsets.ISO_8859_1);
        int size = value.length + 1;
        out.writeBytes(id.getBytes(StandardCharsets.ISO_8859_1));
        out.writeBytes(new byte[] {(byte) (size >> 24), (byte) (size >> 16), (byte) (size >> 8), (byte) size, 0, 0, 0});
        out.writeBytes(value);
    }
}
