/*
 * Implements ActivityHelperInterface as a single shared object that hands out fixed XML resource
 * IDs, an image-key tool and two name-based list lookups. The lookups read maps that are built
 * lazily on the first call and cached for the life of the process. Each lookup returns a copied
 * list, or an empty list when the name is absent, so callers never receive null. The rest of the
 * object is a set of internal arrays of string pairs, grouped by a prefix and by kind (species,
 * subspecies, taxonomic). No call has to come before another, because each lazy map builds itself
 * on first use.
 */
package com.melritra.guide.birdlist.activity

import androidx.annotation.XmlRes

import com.melritra.guide.birdlist.R
import com.melritra.guidelib.common.activity.ActivityHelperInterface
import com.melritra.guidelib.imagekey.tool.ImageKeyToolInterface

/**
 * Kotlin creates this object once, on first access, so every caller shares the same instance and
 * the same cached maps. Code that holds it as an ActivityHelperInterface sees only the overridden
 * members. The internal arrays below are reachable only from within this module.
 */
object ActivityHelper : ActivityHelperInterface {
    /**
     * A getter with no backing field: each read evaluates ImageKeyTool again rather than storing a
     * reference at object creation. The declared type is the interface, so callers cannot depend
     * on the concrete tool.
     */
    override val imageKeyTool: ImageKeyToolInterface
        get() = ImageKeyTool

    @XmlRes
    override val groupsXmlResId: Int = R.xml.aaa_groups
    /**
     * Holds the literal 0 rather than an R.xml constant. Android never assigns 0 to a generated
     * resource, so this ID names no XML file.
     */
    @XmlRes
    override val keysXmlResId: Int = 0
    @XmlRes
    override val taxonomiesXmlResId: Int = R.xml.aaa_taxonomies

    /**
     * Looks the name up in the lazily built map. A hit is copied with toList(), so the caller gets
     * a separate read-only list and cannot reach the cached one. A miss falls through the elvis
     * operator to emptyList(). For example, a name that is not a key yields an empty list, and a
     * key holding two names yields a new list of those two, in the same order. The first call to
     * this method also triggers the map build on the next line.
     */
    override fun getXenoAltNames(entityName: String) = altNames[entityName]?.toList() ?: emptyList()
    /**
     * by lazy defers the ActivityHelperAltNames() call to the first read and uses Kotlin's default
     * synchronized mode, so concurrent first calls build the map only once. If the initializer
     * throws, nothing is cached and the next read retries it. The call must return something
     * assignable to Map<String, List<String>>.
     */
    private val altNames: Map<String, List<String>> by lazy { ActivityHelperAltNames() }

    /**
     * Works like the alternate-name lookup: a key hit is copied with toList() and a miss gives
     * emptyList(). It reads a separate map, so filling one map never builds the other.
     */
    override fun getXenoExemptSubspecies(entityName: String) = exemptSubspecies[entityName]?.toList() ?: emptyList()
    /**
     * Built lazily and in synchronized mode on the first exempt-subspecies lookup, from the result
     * of ActivityHelperExemptSubspecies(). The alternate-name map stays unbuilt until its own
     * lookup runs.
     */
    private val exemptSubspecies: Map<String, List<String>> by lazy { ActivityHelperExemptSubspecies() }


    /**
     * Each array here is an Array<Pair<String, String>> built with the infix to, and comparisons
     * on these strings are exact. In this array the first value is always two words, while the
     * second is two or three. First values are not unique: "Amblyornis germanus" pairs with both
     * "Amblyornis macgregoriae germanus" and "Amblyornis macgregoriae germana". Some pairs hold
     * the same name on both sides, as with "Lichmera indistincta". Calling toMap() would keep only
     * the last pair per first value, leaving "Prunella ocularis" with just "Prunella fagani".
     * groupBy({ it.first }, { it.second }) keeps every pair in order.
     */
    internal val IOC_12_1_SPECIES_UPDATES = arrayOf(
        "Scleroptila elgonensis" to "Scleroptila psilolaema elgonensis",
        "Otus tempestatis" to "Otus magicus tempestatis",
        "Cittura sanghirensis" to "Cittura cyanotis sanghirensis",
        "Halcyon gularis" to "Halcyon smyrnensis gularis",
        "Merops americanus" to "Merops viridis americanus",
        "Chrysocolaptes socialis" to "Chrysocolaptes guttacristatus socialis",
        "Tanygnathus everetti" to "Tanygnathus sumatranus everetti",
        "Euscarthmus fulviceps" to "Euscarthmus meloryphus fulviceps",
        "Amblyornis germanus" to "Amblyornis macgregoriae germanus",
        "Amblyornis germanus" to "Amblyornis macgregoriae germana",
        "Myzomela batjanensis" to "Myzomela chloroptera batjanensis",
        "Lichmera indistincta" to "Lichmera indistincta",
        "Lichmera indistincta" to "Lichmera limbata",
        "Symposiachrus melanopterus" to "Symposiachrus trivirgatus melanopterus",
        "Phylloscopus floresianus" to "Phylloscopus presbytes floresianus",
        "Cincloramphus turipavae" to "Cincloramphus whitneyi turipavae",
        "Cinnyris hellmayri" to "Cinnyris habessinicus hellmayri",
        "Ploceus holoxanthus" to "Ploceus subaureus holoxanthus",
        "Taeniopygia castanotis" to "Taeniopygia guttata castanotis",
        "Prunella ocularis" to "Prunella ocularis",
        "Prunella ocularis" to "Prunella fagani",
        "Carpodacus lepidus" to "Carpodacus sibricus lepidus",
        "Emberiza personata" to "Emberiza spodocephala personata"
    )

    /**
     * Both sides are two-word names. Most pairs differ in the first word, but some differ only in
     * the second: "Saudareos ornata" and "Saudareos ornatus" differ by ending, and "Anthus chii"
     * and "Anthus lutescens" share the first word. Because matching is exact, any change to
     * spelling or spacing breaks the match for that pair.
     */
    internal val IOC_12_1_TAXONOMIC_UPDATES = arrayOf(
        "Saudareos ornata" to "Saudareos ornatus",
        "Radinopsyche sellowi" to "Herpsilochmus sellowi",
        "Sakesphoroides cristatus" to "Sakesphorus cristatus",
        "Symposiachrus rubiensis" to "Monarcha rubiensis",
        "Paradisornis rudolphi" to "Paradisaea rudolphi",
        "Turdus turdoides" to "Cataponera turdoides",
        "Leucoptilon concretum" to "Cyornis concretus",
        "Xenocopsychus ansorgei" to "Cossypha ansorgei",
        "Anthus chii" to "Anthus lutescens"
    )

    /**
     * A self pair is not always first among the pairs that share a first value. "Strix uralensis"
     * pairs with "Strix davidi" before it pairs with itself, while "Pandion haliaetus" pairs with
     * itself first. Code must not read position as meaning. "Lepidothrix velutina" has no self
     * pair at all, only two three-word second values.
     */
    internal val IOC_12_2_SPECIES_UPDATES = arrayOf(
        "Anthracothorax aurulentus" to "Anthracothorax dominicus aurulentus",
        "Pampa curvipennis" to "Pampa curvipennis",
        "Pampa curvipennis" to "Pampa excellens",
        "Cynanthus lawrencei" to "Cynanthus latirostris lawrencei",
        "Pachyptila macgillivrayi" to "Pachyptila salvini macgillivrayi",
        "Pandion haliaetus" to "Pandion haliaetus",
        "Pandion haliaetus" to "Pandion cristatus",
        "Buteo augur" to "Buteo augur",
        "Buteo augur" to "Buteo archeri",
        "Ninox leucopsis" to "Ninox novaeseelandiae leucopsis",
        "Bubo poensis" to "Bubo poensis",
        "Bubo poensis" to "Bubo vosseleri",
        "Strix uralensis" to "Strix davidi",
        "Strix uralensis" to "Strix uralensis",
        "Lepidothrix velutina" to "Lepidothrix coronata velutina",
        "Lepidothrix velutina" to "Lepidothrix coronata minuscula",
        "Manucodia alter" to "Manucodia ater alter",
        "Pnoepyga albiventer" to "Pnoepyga albiventer",
        "Pnoepyga albiventer" to "Pnoepyga mutica",
        "Acrocephalus scirpaceus" to "Acrocephalus scirpaceus",
        "Acrocephalus scirpaceus" to "Acrocephalus baeticatus",
        "Zosterops anjuanensis" to "Zosterops maderaspatanus anjuanensis",
        "Zosterops comorensis" to "Zosterops maderaspatanus comorensis",
        "Mixornis prillwitzi" to "Mixornis flavicollis prillwitzi",
        "Cinnyris sovimanga" to "Cinnyris sovimanga",
        "Cinnyris sovimanga" to "Cinnyris abbotti",
        "Sturnella lilianae" to "Sturnella magna lilianae",
        "Sturnella lilianae" to "Sturnella magna auropectoralis",
        "Sporophila americana" to "Sporophila americana",
        "Sporophila americana" to "Sporophila murallae"
    )

    /**
     * Five pairs share two first values, and the names cross over. "Thamnolaea cinnamomeiventris"
     * pairs with itself and with two "Thamnolaea coronata" three-word names. "Thamnolaea coronata"
     * pairs with itself and with "Thamnolaea cinnamomeiventris kordofanensis". In this and in the
     * other two SUBSPECIES arrays, every repeated first value is paired with itself in its first
     * entry.
     */
    internal val IOC_12_2_SUBSPECIES_UPDATES = arrayOf(
        "Thamnolaea cinnamomeiventris" to "Thamnolaea cinnamomeiventris",
        "Thamnolaea cinnamomeiventris" to "Thamnolaea coronata cavernicola",
        "Thamnolaea cinnamomeiventris" to "Thamnolaea coronata bambarae",
        "Thamnolaea coronata" to "Thamnolaea coronata",
        "Thamnolaea coronata" to "Thamnolaea cinnamomeiventris kordofanensis"
    )

    /**
     * The first word alone cannot predict the second value. "Sugomel lombokium" pairs with
     * "Lichmera lombokia", but "Sugomel nigrum" pairs with "Sugomel niger". The three "Ramosomyia"
     * names all pair with "Leucolia" names. So the whole two-word string has to be matched, not
     * just its first word.
     */
    internal val IOC_12_2_TAXONOMIC_UPDATES = arrayOf(
        "Phyllaemulor bracteatus" to "Nyctibius bracteatus",
        "Ramosomyia violiceps" to "Leucolia violiceps",
        "Ramosomyia viridifrons" to "Leucolia viridifrons",
        "Ramosomyia wagneri" to "Leucolia wagneri",
        "Heliodoxa rubricauda" to "Clytolaema rubricauda",
        "Aptenorallus calayanensis" to "Gallirallus calayanensis",
        "Dryotriorchis spectabilis" to "Circaetus spectabilis",
        "Microspizias superciliosus" to "Accipiter superciliosus",
        "Microspizias collaris" to "Accipiter collaris",
        "Akletos melanoceps" to "Percnostola melanoceps",
        "Akletos goeldii" to "Percnostola goeldii",
        "Hafferia fortis" to "Percnostola fortis",
        "Hafferia immaculata" to "Percnostola immaculata",
        "Hafferia zeledoni" to "Percnostola zeledoni",
        "Sugomel lombokium" to "Lichmera lombokia",
        "Sugomel nigrum" to "Sugomel niger",
        "Rubigula melanictera" to "Rubigula melanicterus",
        "Hemitesia pallidipes" to "Urosphena pallidipes",
        "Hemitesia neumanni" to "Urosphena neumanni"
    )

    /**
     * This is the largest array in the object, at 119 pairs. Fan-out reaches seven second values
     * for "Brachypteryx poliogyna". The self pair can come late: "Guttera edouardi" pairs with
     * "Guttera pucherani barbata" before "Guttera pucherani edouardi", and "Ceyx nigromaxilla"
     * pairs with "Ceyx malaitae" first. A second value can change both the first word and the
     * ending, as in "Nesotriccus incomtus" to "Phaeomyias murina incomta".
     */
    internal val IOC_13_1_SPECIES_UPDATES = arrayOf(
        "Pipile grayi" to "Pipile cumanensis grayi",
        "Guttera verreauxi" to "Guttera pucherani verreauxi",
        "Guttera verreauxi" to "Guttera pucherani sclateri",
        "Guttera edouardi" to "Guttera pucherani barbata",
        "Guttera edouardi" to "Guttera pucherani edouardi",
        "Lophura pyronota" to "Lophura erythrophthalma pyronota",
        "Lophura rufa" to "Lophura ignita rufa",
        "Tropicoperdix graydoni" to "Tropicoperdix charltonii graydoni",
        "Scleroptila whytei" to "Scleroptila shelleyi whytei",
        "Pternistis castaneicollis" to "Pternistis castaneicollis",
        "Pternistis castaneicollis" to "Pternistis atrifrons",
        "Caprimulgus pectoralis" to "Caprimulgus pectoralis",
        "Caprimulgus pectoralis" to "Caprimulgus nigriscapularis",
        "Coeligena conradii" to "Coeligena torquata conradii",
        "Coeligena inca" to "Coeligena torquata inca",
        "Coeligena inca" to "Coeligena torquata omissa",
        "Coeligena consita" to "Coeligena bonapartei consita",
        "Coeligena eos" to "Coeligena bonapartei eos",
        "Saucerottia cupreicauda" to "Saucerottia viridigaster cupreicauda",
        "Saucerottia cupreicauda" to "Saucerottia viridigaster duidae",
        "Saucerottia cupreicauda" to "Saucerottia viridigaster laireti",
        "Saucerottia cupreicauda" to "Saucerottia viridigaster pacaraimae",
        "Ducula oenothorax" to "Ducula aenea oenothorax",
        "Ciconia microscelis" to "Ciconia episcopus microscelis",
        "Alcedo peninsulae" to "Alcedo euryzona peninsulae",
        "Ceyx sangirensis" to "Ceyx fallax sangirensis",
        "Ceyx nigromaxilla" to "Ceyx malaitae",
        "Ceyx nigromaxilla" to "Ceyx nigromaxilla",
        "Indicator minor" to "Indicator conirostris",
        "Indicator minor" to "Indicator minor",
        "Eclectus cornelia" to "Eclectus roratus cornelia",
        "Eclectus riedeli" to "Eclectus roratus riedeli",
        "Eclectus polychloros" to "Eclectus roratus polychloros",
        "Eclectus polychloros" to "Eclectus roratus solomonensis",
        "Eclectus polychloros" to "Eclectus roratus macgillivrayi",
        "Cyclopsitta nigrifrons" to "Cyclopsitta gulielmitertii nigrifrons",
        "Cyclopsitta nigrifrons" to "Cyclopsitta gulielmitertii amabilis",
        "Cyclopsitta melanogenia" to "Cyclopsitta gulielmitertii melanogenia",
        "Cyclopsitta melanogenia" to "Cyclopsitta gulielmitertii suavissima",
        "Cyclopsitta melanogenia" to "Cyclopsitta gulielmitertii fuscifrons",
        "Loriculus bonapartei" to "Loriculus philippensis bonapartei",
        "Cryptopipo litae" to "Cryptopipo holochlora litae",
        "Cryptopipo litae" to "Cryptopipo holochlora suffusa",
        "Conopophaga snethlageae" to "Conopophaga aurita snethlageae",
        "Conopophaga snethlageae" to "Conopophaga aurita pallida",
        "Myiopagis parambae" to "Myiopagis caniceps parambae",
        "Myiopagis parambae" to "Myiopagis caniceps absita",
        "Myiopagis cinerea" to "Myiopagis caniceps cinerea",
        "Serpophaga subcristata" to "Serpophaga subcristata",
        "Serpophaga subcristata" to "Serpophaga munda",
        "Nesotriccus incomtus" to "Phaeomyias murina incomta",
        "Nesotriccus incomtus" to "Phaeomyias murina eremonoma",
        "Nesotriccus maranonicus" to "Phaeomyias tumbezana maranonica",
        "Nesotriccus maranonicus" to "Phaeomyias tumbezana inflava",
        "Stigmatura bahiae" to "Stigmatura napensis bahiae",
        "Mionectes galbinus" to "Mionectes olivaceus galbinus",
        "Mionectes galbinus" to "Mionectes olivaceus hederaceus",
        "Mionectes galbinus" to "Mionectes olivaceus venezuelensis",
        "Mionectes galbinus" to "Mionectes olivaceus fasciaticollis",
        "Myiophobus crypterythrus" to "Myiophobus fasciatus crypterythrus",
        "Myiophobus rufescens" to "Myiophobus fasciatus rufescens",
        "Contopus bogotensis" to "Contopus cinereus bogotensis",
        "Contopus bogotensis" to "Contopus cinereus brachytarsus",
        "Contopus bogotensis" to "Contopus cinereus rhizophorus",
        "Contopus bogotensis" to "Contopus cinereus aithalodes",
        "Contopus bogotensis" to "Contopus cinereus surinamensis",
        "Ochthoeca superciliosa" to "Ochthoeca fumicolor superciliosa",
        "Batis dimorpha" to "Batis capensis dimorpha",
        "Batis dimorpha" to "Batis capensis sola",
        "Cyanolanius comorensis" to "Cyanolanius madagascarinus comorensis",
        "Cyanolanius comorensis" to "Cyanolanius madagascarinus bensoni",
        "Falcunculus whitei" to "Falcunculus frontatus whitei",
        "Falcunculus leucogaster" to "Falcunculus frontatus leucogaster",
        "Pteruthius aeralatus" to "Pteruthius aeralatus",
        "Pteruthius aeralatus" to "Pteruthius ripleyi",
        "Pteruthius aeralatus" to "Pteruthius annamensis",
        "Mirafra sharpii" to "Mirafra africana sharpii",
        "Mirafra javanica" to "Mirafra javanica",
        "Mirafra javanica" to "Mirafra cantillans",
        "Horornis flavolivaceus" to "Horornis flavolivaceus",
        "Horornis flavolivaceus" to "Horornis vulcanius",
        "Prinia khasiana" to "Prinia atrogularis khasiana",
        "Pomatorhinus phayrei" to "Pomatorhinus ferruginosus phayrei",
        "Pomatorhinus phayrei" to "Pomatorhinus ferruginosus stanfordi",
        "Pomatorhinus phayrei" to "Pomatorhinus ferruginosus albogularis",
        "Pomatorhinus phayrei" to "Pomatorhinus ferruginosus orientalis",
        "Pomatorhinus phayrei" to "Pomatorhinus ferruginosus dickinsoni",
        "Gracula venerata" to "Gracula religiosa venerata",
        "Acridotheres leucocephalus" to "Acridotheres burmannicus leucocephalus",
        "Turdus simensis" to "Turdus litsitsirupa simensis",
        "Cyornis camarinensis" to "Cyornis herioti camarinensis",
        "Cyornis omissus" to "Cyornis omissus",
        "Cyornis omissus" to "Cyornis djampeanus",
        "Cyornis kalaoensis" to "Cyornis rufigastra kalaoensis",
        "Brachypteryx poliogyna" to "Brachypteryx montana poliogyna",
        "Brachypteryx poliogyna" to "Brachypteryx montana andersoni",
        "Brachypteryx poliogyna" to "Brachypteryx montana mindorensis",
        "Brachypteryx poliogyna" to "Brachypteryx montana sillimani",
        "Brachypteryx poliogyna" to "Brachypteryx montana brunneiceps",
        "Brachypteryx poliogyna" to "Brachypteryx montana malindangensis",
        "Brachypteryx poliogyna" to "Brachypteryx montana mindanensis",
        "Brachypteryx erythrogyna" to "Brachypteryx montana erythrogyna",
        "Brachypteryx saturata" to "Brachypteryx montana saturata",
        "Brachypteryx floris" to "Brachypteryx montana floris",
        "Larvivora tanensis" to "Larvivora akahige tanensis",
        "Monticola erythronotus" to "Monticola sharpei erythronotus",
        "Oenanthe frenata" to "Oenanthe bottae frenata",
        "Ploceus brachypterus" to "Ploceus nigricollis brachypterus",
        "Ploceus castaneofuscus" to "Ploceus nigerrimus castaneofuscus",
        "Anaplectes jubaensis" to "Anaplectes rubriceps jubaensis",
        "Euplectes laticauda" to "Euplectes ardens laticauda",
        "Euplectes laticauda" to "Euplectes ardens suahelicus",
        "Spermestes bicolor" to "Spermestes bicolor",
        "Spermestes bicolor" to "Spermestes nigriceps",
        "Estrilda paludicola" to "Estrilda paludicola",
        "Estrilda paludicola" to "Estrilda ochrogaster",
        "Lagonosticta rubricata" to "Lagonosticta rubricata",
        "Lagonosticta rubricata" to "Lagonosticta landanae",
        "Tangara brasiliensis" to "Tangara mexicana brasiliensis"
    )

    /**
     * Two first values, five pairs. "Anthracothorax nigricollis" pairs with itself and with
     * "Anthracothorax prevostii iridescens". "Myiodynastes hemichrysus" pairs with itself and with
     * two "Myiodynastes chrysocephalus" three-word names. As in the other SUBSPECIES arrays, each
     * self pair comes first for its name.
     */
    internal val IOC_13_1_SUBSPECIES_UPDATES = arrayOf(
        "Anthracothorax nigricollis" to "Anthracothorax nigricollis",
        "Anthracothorax nigricollis" to "Anthracothorax prevostii iridescens",
        "Myiodynastes hemichrysus" to "Myiodynastes hemichrysus",
        "Myiodynastes hemichrysus" to "Myiodynastes chrysocephalus minor",
        "Myiodynastes hemichrysus" to "Myiodynastes chrysocephalus cinerascens"
    )

    /**
     * A name can be a second value here and a first value in another array. "Ketupa poensis" pairs
     * here with "Bubo poensis", which is a first value in the 12_2 species array. "Nesotriccus
     * murinus" pairs with "Phaeomyias murina", the base of several second values in the 13_1
     * species array. A lookup that spans arrays can therefore follow a name from one array into
     * the next.
     */
    internal val IOC_13_1_TAXONOMIC_UPDATES = arrayOf(
        "Tyto prigoginei" to "Phodilus prigoginei",
        "Ketupa poensis" to "Bubo poensis",
        "Ketupa leucosticta" to "Bubo leucostictus",
        "Ketupa lactea" to "Bubo lacteus",
        "Ketupa shelleyi" to "Bubo shelleyi",
        "Ketupa blakistoni" to "Bubo blakistoni",
        "Ketupa sumatrana" to "Bubo sumatranus",
        "Ketupa nipalensis" to "Bubo nipalensis",
        "Ketupa coromanda" to "Bubo coromandus",
        "Ketupa philippensis" to "Bubo philippensis",
        "Dacelo rex" to "Clytoceyx rex",
        "Verreauxia africana" to "Sasia africana",
        "Neohierax insignis" to "Polihierax insignis",
        "Nesotriccus murinus" to "Phaeomyias murina",
        "Nesotriccus tumbezanus" to "Phaeomyias tumbezana",
        "Pholia sharpii" to "Poeoptera sharpii",
        "Arizelopsar femoralis" to "Poeoptera femoralis",
        "Eumyias hyacinthinus" to "Cyornis hyacinthinus",
        "Eumyias hoevelli" to "Cyornis hoevelli",
        "Eumyias sanfordi" to "Cyornis sanfordi",
        "Eumyias oscillans" to "Cyornis oscillans",
        "Eumyias stresemanni" to "Cyornis stresemanni",
        "Sheppardia polioptera" to "Cossypha polioptera"
    )

    /**
     * "Anarhynchus atrifrons" pairs here with the three-word "Charadrius mongolus atrifrons", and
     * in the 14_1 taxonomic array with "Charadrius atrifrons". Merging arrays into one map with
     * toMap() would keep only whichever pair came last. A second value can begin with its own
     * first value: "Hypsipetes longirostris" pairs with "Hypsipetes longirostris longirostris", so
     * a prefix test would treat them as matching.
     */
    internal val IOC_13_2_SPECIES_UPDATES = arrayOf(
        "Caprimulgus griseatus" to "Caprimulgus affinis griseatus",
        "Anarhynchus atrifrons" to "Charadrius mongolus atrifrons",
        "Accipiter atricapillus" to "Accipiter gentilis atricapillus",
        "Megascops guatemalae" to "Megascops guatemalae",
        "Megascops guatemalae" to "Megascops vermiculatus",
        "Lophoceros semifasciatus" to "Lophoceros fasciatus semifasciatus",
        "Pogoniulus bilineatus" to "Pogoniulus bilineatus",
        "Pogoniulus bilineatus" to "Pogoniulus makawai",
        "Picumnus squamulatus" to "Picumnus squamulatus",
        "Picumnus squamulatus" to "Picumnus nigropunctatus",
        "Dryobates pernyii" to "Dryobates cathpharius pernyii",
        "Celeus undatus" to "Celeus undatus",
        "Celeus undatus" to "Celeus grammicus",
        "Campephilus splendens" to "Campephilus haematogaster splendens",
        "Meiglyptes grammithorax" to "Meiglyptes tristis grammithorax",
        "Cacatua citrinocristata" to "Cacatua sulphurea citrinocristata",
        "Amazona oratrix" to "Amazona oratrix",
        "Amazona oratrix" to "Amazona tresmariae",
        "Amazona farinosa" to "Amazona farinosa",
        "Amazona farinosa" to "Amazona guatemalae",
        "Pezoporus wallicus" to "Pezoporus wallicus",
        "Pezoporus wallicus" to "Pezoporus flaviventris",
        "Serilophus rubropygius" to "Serilophus lunatus rubropygius",
        "Deconychura typica" to "Deconychura longicauda darienensis",
        "Deconychura typica" to "Deconychura longicauda minor",
        "Deconychura typica" to "Deconychura longicauda typica",
        "Deconychura pallida" to "Deconychura longicauda connectens",
        "Deconychura pallida" to "Deconychura longicauda pallida",
        "Deconychura pallida" to "Deconychura longicauda zimmeri",
        "Hylexetastes uniformis" to "Hylexetastes uniformis",
        "Hylexetastes uniformis" to "Hylexetastes brigidai",
        "Xiphorhynchus ocellatus" to "Xiphorhynchus ocellatus",
        "Xiphorhynchus ocellatus" to "Xiphorhynchus chunchotambo",
        "Campylorhamphus probatus" to "Campylorhamphus procurvoides probatus",
        "Campylorhamphus multostriatus" to "Campylorhamphus procurvoides multostriatus",
        "Xenops genibarbis" to "Xenops minutus genibarbis",
        "Automolus cervinigularis" to "Automolus ochrolaemus cervinigularis",
        "Asthenes wyatti" to "Asthenes wyatti",
        "Asthenes wyatti" to "Asthenes sclateri",
        "Cranioleuca weskei" to "Cranioleuca marcapatae weskei",
        "Synallaxis simoni" to "Synallaxis albilora simoni",
        "Grallaria alticola" to "Grallaria quitensis alticola",
        "Grallaria atuensis" to "Grallaria quitensis atuensis",
        "Rhynchocyclus aequinoctialis" to "Rhynchocyclus olivaceus aequinoctialis",
        "Rhynchocyclus aequinoctialis" to "Rhynchocyclus olivaceus bardus",
        "Rhynchocyclus aequinoctialis" to "Rhynchocyclus olivaceus cryptus",
        "Rhynchocyclus aequinoctialis" to "Rhynchocyclus olivaceus flavus",
        "Rhynchocyclus aequinoctialis" to "Rhynchocyclus olivaceus jelambianus",
        "Rhynchocyclus aequinoctialis" to "Rhynchocyclus olivaceus mirus",
        "Rhynchocyclus aequinoctialis" to "Rhynchocyclus olivaceus tamborensis",
        "Empidonax difficilis" to "Empidonax difficilis",
        "Empidonax difficilis" to "Empidonax occidentalis",
        "Pachyramphus salvini" to "Pachyramphus albogriseus salvini",
        "Oriolus consanguineus" to "Oriolus cruentus consanguineus",
        "Oriolus consanguineus" to "Oriolus cruentus malayanus",
        "Oriolus consanguineus" to "Oriolus cruentus vulneratus",
        "Oriolus consobrinus" to "Oriolus xanthonotus consobrinus",
        "Dicrurus striatus" to "Dicrurus balicassius samarensis",
        "Dicrurus striatus" to "Dicrurus balicassius striatus",
        "Dicrurus modestus" to "Dicrurus modestus",
        "Dicrurus modestus" to "Dicrurus atactus",
        "Dicrurus adsimilis" to "Dicrurus adsimilis",
        "Dicrurus adsimilis" to "Dicrurus divaricatus",
        "Dicrurus sharpei" to "Dicrurus sharpei",
        "Dicrurus sharpei" to "Dicrurus occidentalis",
        "Hypsipetes platenae" to "Hypsipetes longirostris platenae",
        "Hypsipetes aureus" to "Hypsipetes longirostris aureus",
        "Hypsipetes harterti" to "Hypsipetes longirostris harterti",
        "Hypsipetes longirostris" to "Hypsipetes longirostris longirostris",
        "Hypsipetes chloris" to "Hypsipetes longirostris chloris",
        "Hypsipetes lucasi" to "Hypsipetes longirostris lucasi",
        "Pycnonotus davisoni" to "Pycnonotus finlaysoni davisoni",
        "Curruca curruca" to "Curruca curruca",
        "Curruca curruca" to "Curruca althaea",
        "Curruca curruca" to "Curruca minula",
        "Fraseria lendu" to "Muscicapa lendu",
        "Fraseria lendu" to "Muscicapa itombwensis",
        "Chloropsis hardwickii" to "Chloropsis hardwickii",
        "Chloropsis hardwickii" to "Chloropsis lazulina",
        "Fringilla spodiogenys" to "Fringilla coelebs spodiogenys",
        "Fringilla spodiogenys" to "Fringilla coelebs africana",
        "Fringilla spodiogenys" to "Fringilla coelebs harterti",
        "Fringilla moreletti" to "Fringilla coelebs moreletti",
        "Fringilla maderensis" to "Fringilla coelebs maderensis",
        "Fringilla canariensis" to "Fringilla coelebs canariensis",
        "Fringilla canariensis" to "Fringilla coelebs bakeri",
        "Fringilla canariensis" to "Fringilla coelebs ombriosa",
        "Fringilla canariensis" to "Fringilla coelebs palmae",
        "Chlorophonia sclateri" to "Chlorophonia musica sclateri",
        "Chlorophonia flavifrons" to "Chlorophonia musica flavifrons",
        "Lonchura nigerrima" to "Lonchura hunsteini nigerrima",
        "Emberiza capensis" to "Emberiza capensis",
        "Emberiza capensis" to "Emberiza vincenti",
        "Cacicus chrysonotus" to "Cacicus chrysonotus",
        "Cacicus chrysonotus" to "Cacicus leucoramphus",
        "Icterus spurius" to "Icterus spurius",
        "Icterus spurius" to "Icterus fuertesi",
        "Melopyrrha taylori" to "Melopyrrha nigra taylori",
        "Xenodacnis petersi" to "Xenodacnis parina petersi",
        "Xenodacnis petersi" to "Xenodacnis parina bella",
        "Dubusia carrikeri" to "Dubusia taeniata carrikeri",
        "Dubusia stictocephala" to "Dubusia taeniata stictocephala"
    )

    /**
     * Pairs with the same first word can differ in their second values' first word. "Fraseria
     * griseigularis" and "Fraseria plumbea" pair with "Myioparus" names, while "Fraseria
     * olivascens" pairs with a "Muscicapa" name. "Suthora brunnea" is a first value here and
     * reappears inside "Suthora brunnea ricketti" in the 14_1 species array.
     */
    internal val IOC_13_2_TAXONOMIC_UPDATES = arrayOf(
        "Heterotetrax vigorsii" to "Eupodotis vigorsii",
        "Heterotetrax rueppelii" to "Eupodotis rueppelii",
        "Heterotetrax humilis" to "Eupodotis humilis",
        "Mustelirallus erythrops" to "Neocrex erythrops",
        "Mustelirallus colombianus" to "Neocrex colombiana",
        "Mustelirallus cerverai" to "Cyanolimnas cerverai",
        "Icthyophaga leucogaster" to "Haliaeetus leucogaster",
        "Icthyophaga sanfordi" to "Haliaeetus sanfordi",
        "Icthyophaga vocifer" to "Haliaeetus vocifer",
        "Icthyophaga vociferoides" to "Haliaeetus vociferoides",
        "Icthyophaga humilis" to "Haliaeetus humilis",
        "Icthyophaga ichthyaetus" to "Haliaeetus ichthyaetus",
        "Cacatua leadbeateri" to "Lophochroa leadbeateri",
        "Cranioleuca berlepschi" to "Thripophaga berlepschi",
        "Thripophaga gutturata" to "Cranioleuca gutturata",
        "Myrmothera fulviventris" to "Hylopezus fulviventris",
        "Myrmothera berlepschi" to "Hylopezus berlepschi",
        "Myrmothera dives" to "Hylopezus dives",
        "Lanius corvinus" to "Corvinella corvina",
        "Lanius melanoleucus" to "Urolestes melanoleucus",
        "Pycnonotus tympanistrigus" to "Alcurus tympanistrigus",
        "Paradoxornis heudei" to "Calamornis heudei",
        "Paradoxornis aemodius" to "Conostoma aemodium",
        "Paradoxornis unicolor" to "Cholornis unicolor",
        "Paradoxornis paradoxus" to "Cholornis paradoxus",
        "Paradoxornis gularis" to "Psittiparus gularis",
        "Paradoxornis margaritae" to "Psittiparus margaritae",
        "Paradoxornis ruficeps" to "Psittiparus ruficeps",
        "Paradoxornis bakeri" to "Psittiparus bakeri",
        "Suthora davidiana" to "Neosuthora davidiana",
        "Suthora atrosuperciliaris" to "Chleuasicus atrosuperciliaris",
        "Suthora conspicillata" to "Sinosuthora conspicillata",
        "Suthora zappeyi" to "Sinosuthora zappeyi",
        "Suthora brunnea" to "Sinosuthora brunnea",
        "Suthora webbiana" to "Sinosuthora webbiana",
        "Suthora alphonsiana" to "Sinosuthora alphonsiana",
        "Suthora przewalskii" to "Sinosuthora przewalskii",
        "Agricola pallidus" to "Melaenornis pallidus",
        "Agricola infuscatus" to "Melaenornis infuscatus",
        "Fraseria griseigularis" to "Myioparus griseigularis",
        "Fraseria plumbea" to "Myioparus plumbeus",
        "Fraseria olivascens" to "Muscicapa olivascens",
        "Fraseria caerulescens" to "Muscicapa caerulescens",
        "Fraseria tessmanni" to "Muscicapa tessmanni",
        "Sigelus silens" to "Melaenornis silens",
        "Bradornis comitatus" to "Muscicapa comitata",
        "Bradornis boehmi" to "Muscicapa boehmi",
        "Bradornis ussheri" to "Muscicapa ussheri",
        "Bradornis fuliginosus" to "Muscicapa infuscata",
        "Bradornis microrhynchus" to "Melaenornis microrhynchus",
        "Bradornis mariquensis" to "Melaenornis mariquensis",
        "Cossyphicula isabellae" to "Cossypha isabellae",
        "Dessonornis humeralis" to "Cossypha humeralis",
        "Dessonornis caffer" to "Cossypha caffra",
        "Dessonornis archeri" to "Cossypha archeri",
        "Dessonornis anomalus" to "Cossypha anomala",
        "Periporphyrus celaeno" to "Rhodothraupis celaeno",
        "Rhopospina caerulescens" to "Porphyrospiza caerulescens",
        "Rhopospina alaudina" to "Porphyrospiza alaudina",
        "Rhopospina carbonaria" to "Porphyrospiza  carbonaria"
    )

    /**
     * The widest fan-outs in the object are here. "Rhipidura semicollaris" has nine second values
     * and "Cinnyris ornatus" has eight. "Cinnyris ornatus" has no self pair, though one of its
     * second values, "Cinnyris jugularis ornatus", ends with the same word. "Aethopyga
     * pulcherrima" pairs with itself first and then with two other two-word names, so a repeated
     * first value may mix self, two-word and three-word second values.
     */
    internal val IOC_14_1_SPECIES_UPDATES = arrayOf(
        "Ardea brachyrhyncha" to "Ardea intermedia brachyrhyncha",
        "Ardea plumifera" to "Ardea intermedia plumifera",
        "Trogon tenellus" to "Trogon rufus tenellus",
        "Trogon cupreicauda" to "Trogon rufus cupreicauda",
        "Trogon chrysochloros" to "Trogon rufus chrysochloros",
        "Trogon chrysochloros" to "Trogon rufus muriciensis",
        "Horizocerus granti" to "Horizocerus hartlaubi granti",
        "Horizocerus cassini" to "Horizocerus albocristatus cassini",
        "Ceyx rufidorsa" to "Ceyx erithaca rufidorsa",
        "Ceyx rufidorsa" to "Ceyx erithaca motleyi",
        "Ceyx rufidorsa" to "Ceyx erithaca captus",
        "Ceyx rufidorsa" to "Ceyx erithaca jungei",
        "Psilopogon cyanotis" to "Psilopogon duvaucelii cyanotis",
        "Erythropitta celebensis" to "Erythropitta celebensis",
        "Erythropitta celebensis" to "Erythropitta palliceps",
        "Erythropitta celebensis" to "Erythropitta caeruleitorques",
        "Pitta abbotti" to "Pitta sordida abbotti",
        "Pitta forsteni" to "Pitta sordida forsteni",
        "Pitta novaeguineae" to "Pitta sordida novaeguineae",
        "Pitta novaeguineae" to "Pitta sordida goodfellowi",
        "Pitta novaeguineae" to "Pitta sordida mefoorana",
        "Pitta rosenbergii" to "Pitta sordida rosenbergii",
        "Onychorhynchus coronatus" to "Onychorhynchus coronatus",
        "Onychorhynchus coronatus" to "Onychorhynchus mexicanus",
        "Onychorhynchus coronatus" to "Onychorhynchus occidentalis",
        "Riparia cowani" to "Riparia paludicola cowani",
        "Rhipidura coultasi" to "Rhipidura cockerelli coultasi",
        "Rhipidura ocularis" to "Rhipidura drownei ocularis",
        "Rhipidura spilodera" to "Rhipidura verreauxi spilodera",
        "Rhipidura layardi" to "Rhipidura verreauxi layardi",
        "Rhipidura layardi" to "Rhipidura verreauxi rufilateralis",
        "Rhipidura layardi" to "Rhipidura verreauxi erythronota",
        "Rhipidura semicollaris" to "Rhipidura dryas semicollaris",
        "Rhipidura semicollaris" to "Rhipidura dryas celebensis",
        "Rhipidura semicollaris" to "Rhipidura dryas mimosae",
        "Rhipidura semicollaris" to "Rhipidura dryas sumbensis",
        "Rhipidura semicollaris" to "Rhipidura dryas elegantula",
        "Rhipidura semicollaris" to "Rhipidura dryas reichenowi",
        "Rhipidura semicollaris" to "Rhipidura dryas hamadryas",
        "Rhipidura semicollaris" to "Rhipidura dryas squamata",
        "Rhipidura semicollaris" to "Rhipidura dryas henrici",
        "Rhipidura torrida" to "Rhipidura rufifrons torrida",
        "Rhipidura louisiadensis" to "Rhipidura rufifrons louisiadensis",
        "Rhipidura melanolaema" to "Rhipidura rufifrons melanolaema",
        "Rhipidura melanolaema" to "Rhipidura rufifrons agilis",
        "Rhipidura melanolaema" to "Rhipidura rufifrons utupuae",
        "Rhipidura versicolor" to "Rhipidura rufifrons versicolor",
        "Rhipidura versicolor" to "Rhipidura rufifrons uraniae",
        "Rhipidura versicolor" to "Rhipidura rufifrons saipanensis",
        "Rhipidura versicolor" to "Rhipidura rufifrons mariae",
        "Rhipidura rufofronta" to "Rhipidura rufifrons rufofronta",
        "Rhipidura rufofronta" to "Rhipidura rufifrons commoda",
        "Rhipidura rufofronta" to "Rhipidura rufifrons granti",
        "Rhipidura rufofronta" to "Rhipidura rufifrons brunnea",
        "Rhipidura rufofronta" to "Rhipidura rufifrons ugiensis",
        "Rhipidura rufofronta" to "Rhipidura rufifrons russata",
        "Rhipidura rufofronta" to "Rhipidura rufifrons kuperi",
        "Suthora ricketti" to "Suthora brunnea ricketti",
        "Pellorneum saturatum" to "Pellorneum malaccense saturatum",
        "Pellorneum poliogene" to "Pellorneum malaccense poliogene",
        "Pellorneum macropterum" to "Pellorneum rostratum macropterum",
        "Dicaeum keiense" to "Dicaeum hirundinaceum keiense",
        "Dicaeum keiense" to "Dicaeum hirundinaceum fulgidum",
        "Dicaeum cambodianum" to "Dicaeum ignipectus cambodianum",
        "Dicaeum beccarii" to "Dicaeum ignipectus beccarii",
        "Dicaeum luzoniense" to "Dicaeum ignipectus luzoniense",
        "Dicaeum luzoniense" to "Dicaeum ignipectus bonga",
        "Dicaeum luzoniense" to "Dicaeum ignipectus apo",
        "Cinnyris ornatus" to "Cinnyris jugularis andamanicus",
        "Cinnyris ornatus" to "Cinnyris jugularis klossi",
        "Cinnyris ornatus" to "Cinnyris jugularis proselius",
        "Cinnyris ornatus" to "Cinnyris jugularis blanfordi",
        "Cinnyris ornatus" to "Cinnyris jugularis flammaxillaris",
        "Cinnyris ornatus" to "Cinnyris jugularis ornatus",
        "Cinnyris ornatus" to "Cinnyris jugularis polyclystus",
        "Cinnyris ornatus" to "Cinnyris jugularis rhizophorae",
        "Cinnyris aurora" to "Cinnyris jugularis aurora",
        "Cinnyris frenatus" to "Cinnyris jugularis plateni",
        "Cinnyris frenatus" to "Cinnyris jugularis robustirostris",
        "Cinnyris frenatus" to "Cinnyris jugularis frenatus",
        "Cinnyris frenatus" to "Cinnyris jugularis flavigastra",
        "Cinnyris infrenatus" to "Cinnyris jugularis infrenatus",
        "Cinnyris teysmanni" to "Cinnyris jugularis teysmanni",
        "Cinnyris clementiae" to "Cinnyris jugularis buruensis",
        "Cinnyris clementiae" to "Cinnyris jugularis clementiae",
        "Cinnyris clementiae" to "Cinnyris jugularis keiensis",
        "Cinnyris idenburgi" to "Cinnyris jugularis idenburgi",
        "Aethopyga pulcherrima" to "Aethopyga pulcherrima",
        "Aethopyga pulcherrima" to "Aethopyga jefferyi",
        "Aethopyga pulcherrima" to "Aethopyga decorosa"
    )

    /**
     * The same first word appears on both sides within this one array. Many "Anarhynchus" names
     * pair with "Charadrius" names that keep the same second word, yet "Charadrius melanops" is
     * itself a first value, paired with "Elseyornis melanops". A rewrite that replaces first words
     * throughout could turn one pair's output into another pair's input.
     */
    internal val IOC_14_1_TAXONOMIC_UPDATES = arrayOf(
        "Hesperoburhinus bistriatus" to "Burhinus bistriatus",
        "Hesperoburhinus superciliaris" to "Burhinus superciliaris",
        "Zonibyx modestus" to "Charadrius modestus",
        "Eudromias morinellus" to "Charadrius morinellus",
        "Charadrius melanops" to "Elseyornis melanops",
        "Charadrius cucullatus" to "Thinornis cucullatus",
        "Charadrius novaeseelandiae" to "Thinornis novaeseelandiae",
        "Anarhynchus asiaticus" to "Charadrius asiaticus",
        "Anarhynchus veredus" to "Charadrius veredus",
        "Anarhynchus atrifrons" to "Charadrius atrifrons",
        "Anarhynchus mongolus" to "Charadrius mongolus",
        "Anarhynchus leschenaultii" to "Charadrius leschenaultii",
        "Anarhynchus bicinctus" to "Charadrius bicinctus",
        "Anarhynchus frontalis" to "Charadrius frontalis",
        "Anarhynchus obscurus" to "Charadrius obscurus",
        "Anarhynchus wilsonia" to "Charadrius wilsonia",
        "Anarhynchus collaris" to "Charadrius collaris",
        "Anarhynchus montanus" to "Charadrius montanus",
        "Anarhynchus alticola" to "Charadrius alticola",
        "Anarhynchus falklandicus" to "Charadrius falklandicus",
        "Anarhynchus thoracicus" to "Charadrius thoracicus",
        "Anarhynchus pecuarius" to "Charadrius pecuarius",
        "Anarhynchus sanctaehelenae" to "Charadrius sanctaehelenae",
        "Anarhynchus ruficapillus" to "Charadrius ruficapillus",
        "Anarhynchus nivosus" to "Charadrius nivosus",
        "Anarhynchus pallidus" to "Charadrius pallidus",
        "Anarhynchus peronii" to "Charadrius peronii",
        "Anarhynchus marginatus" to "Charadrius marginatus",
        "Anarhynchus javanicus" to "Charadrius javanicus",
        "Anarhynchus alexandrinus" to "Charadrius alexandrinus",
        "Anarhynchus dealbatus" to "Charadrius dealbatus",
        "Saundersilarus saundersi" to "Chroicocephalus saundersi",
        "Calherodius leuconotus" to "Gorsachius leuconotus",
        "Oroanassa magnifica" to "Gorsachius magnificus",
        "Cryptolybia olivacea" to "Stactolaema olivacea",
        "Pogonornis melanopterus" to "Lybius melanopterus",
        "Pogonornis minor" to "Lybius minor",
        "Pogonornis bidentatus" to "Lybius bidentatus",
        "Pogonornis dubius" to "Lybius dubius",
        "Pogonornis rolleti" to "Lybius rolleti",
        "Chrysocolaptes validus" to "Reinwardtipicus validus",
        "Pogonotriccus paulista" to "Phylloscartes paulista",
        "Pogonotriccus difficilis" to "Phylloscartes difficilis",
        "Chiroxiphia bokermanni" to "Antilophia bokermanni",
        "Chiroxiphia galeata" to "Antilophia galeata",
        "Ixos leucogrammicus" to "Hemixos leucogrammicus",
        "Atronanus fuliginosus" to "Petrochelidon fuliginosa"
    )

    /**
     * The smallest array, with two pairs at indices 0 and 1, sharing the first value "Ptyonoprogne
     * obsoleta". Index 0 is the self pair and index 1 pairs it with "Ptyonoprogne fuligula
     * pusilla", matching the self-pair-first order of the other SUBSPECIES arrays.
     */
    internal val IOC_14_1_SUBSPECIES_UPDATES = arrayOf(
        "Ptyonoprogne obsoleta" to "Ptyonoprogne obsoleta",
        "Ptyonoprogne obsoleta" to "Ptyonoprogne fuligula pusilla"
    )
}
