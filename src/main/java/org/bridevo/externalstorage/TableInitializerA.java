/*
 * Loads a fixed list of letter-trigram counts into a TrigramTable and keeps no state of its own.
 * DATA is one space-separated string of entries. initialize passes it to fill, which splits it and
 * turns each entry into a single setCount call. Each call gets three letter indices and a count
 * parsed as a short. fill accepts any string in the same format, so other data in that layout can
 * be loaded through it the same way.
 */
package org.bridevo.externalstorage;

/**
 * Fills the trigrams starting with 'a'..'m'. Entries are "xyzN": three letters and their count,
 * taken over the words of an English word list; rarer trigrams stay 0.
 */
public final class TableInitializerA {
    /**
     * Every fragment of this concatenation ends with a space, and the split in fill depends on it.
     * Without it, neighbouring entries such as "aci216" and "ack605" would join into
     * "aci216ack605", and parseShort would throw NumberFormatException on "216ack605". Each count
     * must fit in a short, at most 32767; the largest here is "ing7604". A trailing space at the
     * very end would be harmless, because split drops trailing empty strings. A leading or doubled
     * space, however, yields an empty entry.
     */
    public static final String DATA = "aba59 abb134 abe61 abi167 abl762 abo131 abr57 abs96 abu57 aca70 acc198 ace282 ach261 aci216 "
            + "ack605 aco51 acr63 act413 acu58 acy51 ada54 add134 ade314 adi228 adj57 adl46 adm73 ado95 adr63 "
            + "ads140 adu48 adv86 afe41 aff154 aft113 aga52 age471 agg170 agi133 agn79 ago97 agr59 ags47 agu40 "
            + "aid78 ail289 aim49 ain489 air220 ais81 ait69 ake278 aki98 ala144 alc57 ale252 ali840 alk84 "
            + "all1084 alm76 alo120 alp43 als341 alt162 alu66 aly58 ama121 amb167 ame280 ami201 amm139 amo103 "
            + "amp231 ams94 ana165 anc518 and719 ane213 ang376 ani342 ank192 ann217 ano97 ans449 ant942 anu43 "
            + "apa64 ape174 aph215 api103 apo76 app405 aps119 apt82 ara280 arb137 arc211 ard546 are318 arg116 "
            + "ari650 ark178 arl107 arm199 arn119 aro111 arp84 arr296 ars234 art460 ary176 asa42 asc78 ase218 "
            + "ash280 asi158 ask48 aso44 asp90 ass495 ast645 asu40 ata128 atc149 ate2227 ath313 ati2489 ato375 "
            + "atr127 ats154 att359 atu146 auc50 aud70 aug79 aul71 aun103 aur40 aus81 aut145 ava86 ave308 "
            + "avi141 avo74 awa57 awl47 awn52 aws49 axi50 aye84 ayi66 ays150 aze73 azi44 bab52 bac218 bag49 "
            + "bal210 ban163 bar238 bas131 bat161 bbe120 bbi111 bbl105 bea143 bed179 bee50 bel167 ben69 ber337 "
            + "bes113 bet79 bia41 bic46 bid45 bie68 bil249 bin181 bio49 bir71 bis60 bit179 bla169 ble1050 "
            + "bli228 blo153 blu89 bly217 boa167 bod46 bol83 bon105 boo171 bor140 bot51 bou94 bow48 box45 "
            + "boy42 bra234 bre181 bri201 bro181 bru67 bsc42 bse51 bst85 buc47 bug44 bul138 bun67 bur157 "
            + "bus122 but125 cab80 cad78 cal718 cam100 can271 cap185 car379 cas207 cat688 cau53 cav52 cce73 "
            + "cco77 ccu83 cea54 ced198 cei56 cel103 cem56 cen308 cep108 cer229 ces476 cha459 che727 chi534 "
            + "chm51 cho217 chr60 chu79 cia208 cid101 cie148 cif53 cil93 cin256 cio117 cip91 cir78 cis128 "
            + "cit153 cka49 ckb42 cke439 cki201 ckl150 cks311 cla231 cle224 cli136 clo183 clu103 coa92 coc95 "
            + "cod52 cog41 coi43 col245 com687 con1272 coo89 cop127 cor332 cos89 cot64 cou279 cov63 cow46 "
            + "cra303 cre297 cri268 cro247 cru170 cry45 cta87 cte168 cti666 cto181 ctr75 cts131 ctu147 cul267 "
            + "cum103 cup60 cur242 cus115 cut111 cyc52 dab48 dai43 dal72 dam60 dan105 dar69 dat132 day42 "
            + "dde122 ddi91 ddl133 dea111 deb84 dec248 ded411 dee54 def178 del174 dem173 den406 dep168 der940 "
            + "des534 det125 dev95 dge205 dgi52 dia176 dic259 die232 dif80 dig74 dil66 dim51 din580 dio95 "
            + "dir63 dis948 dit193 div118 diz64 dju40 dle251 dli116 dly150 dmi58 dne73 doc57 dog61 dol67 dom93 "
            + "don72 doo46 dor91 dou76 dow159 dra178 dre117 dri98 dro154 dru60 dst44 duc184 dul105 dum40 dus41 "
            + "dve44 eab64 eac122 ead371 eak165 eal203 eam133 ean129 eap68 ear460 eas329 eat364 eau42 eav81 "
            + "eba79 ebe40 ebo72 ebr68 ebu55 eca137 ece159 ech103 eci165 eck159 ecl79 eco275 ecr104 ect697 "
            + "ecu103 eda71 edd46 ede194 edg71 edi331 edl90 edo67 eds83 edu84 eed192 eek70 eel97 eem57 een150 "
            + "eep157 eer165 ees135 eet130 efa65 efe105 eff67 efi142 efo78 efr56 efu137 ega169 ege73 egg40 "
            + "egi107 ego60 egr94 egu54 eha46 ehe79 eho59 eig116 ein137 eis57 eit40 eiv41 ela144 eld80 ele474 "
            + "eli416 ell555 elo127 els175 elt61 elu40 ely334 ema207 emb171 eme354 emi232 emo223 emp184 emu44 "
            + "ena200 enc564 end542 ene524 eng101 eni269 enl57 enn75 eno108 ens507 ent1986 enu89 eon66 eor48 "
            + "eou67 epa111 epe123 epi105 epl83 epo91 epp49 epr142 eps54 ept153 epu54 equ184 era698 erb168 "
            + "erc255 erd87 ere777 erf126 erg129 erh55 eri877 erl165 erm285 ern246 ero191 erp158 err236 "
            + "ers2332 ert335 eru43 erv207 erw68 ery157 esa56 esc199 ese180 esh110 esi192 eso84 esp153 ess1800 "
            + "est1863 esu67 eta189 etc57 ete364 eth113 eti329 eto92 etr209 ets264 ett277 etu44 ety46 eur68 "
            + "eva119 eve323 evi179 evo86 ewa85 ewe80 ewi59 ewo56 ews63 exa67 exc120 exe84 exh44 exi84 exp245 "
            + "ext186 eye67 eys73 fac125 fai58 fal88 fan62 far73 fas53 fat76 fea52 fec105 fed94 fee49 fel40 "
            + "fen65 fer248 fes94 fet44 ffe188 ffi166 ffl81 ffs74 fic227 fid46 fie277 fig68 fil119 fin255 "
            + "fir122 fis98 fit66 fix42 fla233 fle160 fli118 flo140 flu122 fol75 foo86 for527 fou65 fra156 "
            + "fre140 fri117 fro109 fte92 fti59 fts49 ful393 fun79 fur91 fus85 fyi84 gag47 gal104 gam69 gan136 "
            + "gar179 gas51 gat269 ged280 gel59 gem43 gen309 geo79 ger353 ges331 get63 gge173 ggi132 ggl121 "
            + "ghe47 gho41 ght470 gib49 gic86 gie126 gin386 gis167 git50 gla98 gle231 gli132 glo100 gly168 "
            + "gma41 gna93 gne85 gni85 gno60 gon103 goo53 gor63 got51 gra593 gre206 gri120 gro181 gru69 gua63 "
            + "gue101 gui99 gul85 gun46 gur64 gus40 hab82 hac45 had49 hag40 hai93 hal183 ham103 han361 hap67 "
            + "har344 has109 hat88 hau45 hea384 hec62 hed358 hee148 hei53 hel127 hem108 hen135 heo44 her676 "
            + "hes487 het112 hib45 hic126 hie202 hig49 hil176 him49 hin523 hip185 hir98 his133 hit91 hle49 "
            + "hly51 hme52 hob41 hoe43 hog41 hol235 hom122 hon166 hoo203 hop94 hor305 hos102 hot96 hou198 "
            + "how72 hra54 hre52 hri81 hro157 hte111 hti61 hts87 hum146 hun84 hur65 hus59 hyd48 hyp83 hys49 "
            + "iab68 iac40 iag42 ial396 ian251 iar83 ias68 iat345 ibb64 ibe112 ibi119 ibl185 ibu73 ica881 "
            + "ice278 ich46 ici364 ick404 icl43 ico70 icr55 ics223 ict180 icu101 ida87 idd85 ide534 idg57 "
            + "idi169 idl50 ids83 ied252 ief44 iel61 ien217 ier802 ies1788 iet77 iev87 ife85 iff121 ifi351 "
            + "ift100 ify151 iga138 ige74 igg98 igh479 igi82 ign210 igr72 igu57 ike94 ila131 ild92 ile324 "
            + "ili512 ill569 ilo81 ils120 ilt79 ily156 ima169 imb70 ime228 imi208 imm148 imo46 imp460 ims51 "
            + "ina535 inc422 ind465 ine1059 inf218 ing7604 inh61 ini363 ink213 inn131 ino109 ins537 int831 "
            + "inu83 inv134 iol77 ion2741 ior54 iot42 iou321 ipa63 ipe100 ipl71 ipp163 ips108 ipt71 iqu98 "
            + "ira86 irc97 ird68 ire283 iri104 irl60 irm61 iro46 irr105 irs76 irt106 isa156 isc295 ise377 "
            + "isf44 ish560 isi235 isk52 isl54 ism312 iso124 isp160 iss254 ist1260 ita371 itc108 ite431 ith141 "
            + "iti698 ito126 itr43 its151 itt243 itu166 ity531 ium118 iva139 ive882 ivi217 ivo47 iza143 ize791 "
            + "izi245 izz76 jac82 jec82 joi48 jud53 jun46 jur46 jus40 ked352 kee48 ken126 ker395 kes141 ket152 "
            + "key73 kie165 kil62 kin568 kle132 kli58 kne56 kno63 lab132 lac234 lad85 lag95 lai119 lam190 "
            + "lan409 lap71 lar307 las281 lat743 lau82 lav50 law49 lay164 laz40 lch45 lde136 ldi54 lds60 "
            + "lea295 lec237 led798 lee106 leg170 lem114 len238 lep55 ler473 les1062 let266 lev87 lex63 lia148 "
            + "lib100 lic347 lid96 lie395 lif135 lig221 lik48 lim159 lin1302 lio108 lip94 lis412 lit551 liv83 "
            + "liz392 lla251 lle555 lli518 llo247 lls205 llu103 lly657 lme44 lne76 loa109 lob51 loc187 lod56 "
            + "log394 loi42 lon162 loo156 lop118 lor150 los122 lot146 lou167 lov48 low240 loy51 lsi48 lte128 "
            + "lti143 ltr45 lts48 lub47 luc67 lud60 lue77 lug40 lum146 lun91 lur66 lus160 lut127 lve98 mac108 "
            + "mad51 mag113 mai114 mak54 mal173 man559 mar301 mas189 mat471 mba91 mbe154 mbi85 mbl165 mbo86 "
            + "mbr51 mbu48 mea87 med290 mel144 mem60 men988 mer372 mes193 met215 mic180 mid97 mie104 mig51 "
            + "mil186 min742 mir52 mis516 mit198 miz56 mma91 mme241 mmi135 mmo96 mmu73 mni42 mod104 mol96 "
            + "mon311 moo80 mor255 mos74 mot154 mou153 mpa168 mpe269 mph53 mpi116 mpl236 mpo163 mpr117 mps68 "
            + "mpt86 mpu77 mul164 mun83 mur50 mus110 mut82";

    /**
     * Writes only the counts listed in DATA. A trigram that is not listed gets no setCount call
     * here, so its value is whatever the table already holds.
     */
    public static void initialize(TrigramTable table) {
        fill(table, DATA);
    }

    /**
     * Each entry is read by position: characters 0, 1 and 2 are the letters, and everything from
     * index 3 on is the count, so a count may have any number of digits. Subtracting 'a' maps
     * lowercase 'a'..'z' to 0..25. For example, "ing7604" gives 'i'-'a' = 8, 'n'-'a' = 13, 'g'-'a'
     * = 6 and count 7604, so the call is setCount(8, 13, 6, 7604).
     */
    public static void fill(TrigramTable table, String data) {
        // An empty entry makes charAt(0) throw StringIndexOutOfBoundsException. A three-character
        // entry throws NumberFormatException on the empty count, and a shorter one throws in
        // charAt. Nothing is caught, so the first bad entry stops the loop, and the entries before
        // it stay written.
        for (String entry : data.split(" ")) {
            // All three indices and the count are evaluated before setCount is invoked, so an
            // entry whose count fails to parse writes nothing.
            table.setCount(entry.charAt(0) - 'a', entry.charAt(1) - 'a', entry.charAt(2) - 'a',
                    Short.parseShort(entry.substring(3)));
        }
    }
}
