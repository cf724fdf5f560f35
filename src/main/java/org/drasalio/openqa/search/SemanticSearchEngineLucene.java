/*
 * Runs keyword searches against a Lucene index on disk and turns each hit into an Entity. The
 * query text is lowercased and stemmed by TextNLP2, passed through addSuffix, and parsed across
 * many fields at once. The parsed query is wrapped in a boolean query, the top 300 hits are
 * collected, and one page is cut out by offset and limit. The stored ENTITY bytes of each page hit
 * are deserialized and packed into a ResultSet with the maximum score, the hit count and the
 * runtime. search uses the project's parser, similarity and trends scorer, searchNative uses stock
 * Lucene classes, and the print helpers write a ResultSet or an Entity to standard output.
 */
package org.drasalio.openqa.search;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.drasalio.openqa.nlp.text.TextNLP2;
import org.drasalio.openqa.search.index.Entity;
import org.drasalio.openqa.search.index.EntitySerializationUtil;
import org.drasalio.openqa.search.index.Property;
import org.drasalio.openqa.search.index.Reasoner;
import org.drasalio.openqa.starpath.lucene.BooleanQuery;
import org.drasalio.openqa.starpath.lucene.DefaultSimilarity;
import org.drasalio.openqa.starpath.lucene.EntitySimilarity;
import org.apache.lucene.analysis.core.SimpleAnalyzer;
import org.apache.lucene.document.Document;
import org.apache.lucene.index.DirectoryReader;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.queryparser.classic.MultiFieldQueryParser;
import org.apache.lucene.queryparser.classic.ParseException;
import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.ScoreDoc;
import org.apache.lucene.search.TopDocs;
import org.apache.lucene.search.TopScoreDocCollector;
import org.apache.lucene.store.Directory;
import org.apache.lucene.store.SimpleFSDirectory;
import org.apache.lucene.util.BytesRef;
import org.apache.lucene.util.Version;
import org.obmetec.openqa.starpath.lucene.extra.TrendsDocScorer;

/**
 * A static-only utility: it has no instance fields and every method is static, so all state lives
 * in local variables of a single call plus the static field list below. Each search call opens its
 * own reader on the index and closes it before returning, so no index handle is kept between
 * calls.
 */
public class SemanticSearchEngineLucene {

	/**
	 * Names of the index fields that a query term is matched against when the caller passes no
	 * field list; both the four-argument search overload and searchNative use it. Many labels
	 * repeat with different trailing numbers, such as heir0 through heir5, and each of those is a
	 * separate field to Lucene that gets its own clause. The length of this array therefore sets
	 * how many clauses one query term produces, which is why both search methods raise the boolean
	 * clause limit to 7000 before parsing. Names are taken exactly as written, spaces included,
	 * because the parser receives them as an array and does not parse them as query syntax.
	 */
	public static final String[] defaultFields = new String[] { "associated band38","associated band39","associated band34","associated band35",
		"associated band36","associated band37","associated band31","associated band30","associated band33","associated band32","election date7",
		"election date5","election date6","associated band29","associated band27","associated band28","associated band25","associated band26",
		"associated band23","associated band24","current member499","current member498","current member497","current member496","current member490",
		"current member491","current member494","current member495","current member492","current member493","thumbnail0","associated band22","associated band21",
		"associated band20","associated band56","associated band57","associated band58","associated band59","military command10","father1","father0","father3",
		"father2","father5","military command15","father4","military command16","father7","associated band51","military command17","father6","associated band50",
		"father9","associated band53","military command11","father8","associated band52","military command12","associated band55","military command13",
		"associated band54","military command14","species9","associated band47","associated band48","species8","associated band45","associated band46","species5",
		"instrument9","species4","associated band49","instrument8","species7","instrument7","species6","species1","species0","species3","species2","instrument5",
		"associated band40","instrument6","instrument3","instrument4","associated band44","instrument1","associated band43","instrument2","associated band42",
		"instrument0","associated band41","current member463","military unit5","current member464","military unit6","current member465","military unit3",
		"current member466","military unit4","current member467","military unit1","current member468","military unit2","current member469","military unit0",
		"portrayer90","portrayer91","portrayer92","portrayer98","portrayer97","portrayer99","portrayer94","portrayer93","portrayer96","date of burial0","portrayer95",
		"date of burial1","current member460","current member462","current member461","current member454","current member455","undrafted year0","current member452",
		"current member453","current member458","current member459","current member456","current member457","career station10","deputy0","career station12",
		"deputy1","career station11","deputy2","career station14","career station13","place of burial10","career station16","career station15","deputy7",
		"career station18","deputy8","career station17","deputy9","career station19","current member451","deputy3","military unit8","current member450","deputy4",
		"military unit7","deputy5","deputy6","military unit9","current member489","current member485","current member486","current member487","current member488",
		"associated band13","associated band12","associated band15","associated band14","associated band17","associated band16","associated band19",
		"associated band18","career station25","career station24","career station23","career station22","career station21","associated band10","career station20",
		"associated band11","current member482","current member481","current member484","current member483","current member480","beatified by4","beatified by5",
		"current member478","beatified by2","current member479","beatified by3","current member476","current member477","current member474","current member475",
		"election date0","election date1","election date2","election date3","election date4","current member473","current member472","current member471",
		"current member470","beatified by1","beatified by0","relation20","known for5","relation18","current member429","known for4","relation17","current member428",
		"known for7","relation16","current member427","known for6","relation15","known for9","known for8","relation19","current member422","current member421",
		"current member420","current member426","known for1","current member425","known for0","current member424","known for3","current member423","known for2",
		"alma mater3","alma mater2","alma mater1","alma mater0","alma mater9","alma mater8","relation10","alma mater7","relation11","alma mater6","relation12",
		"alma mater5","relation13","alma mater4","relation14","current member417","current member416","current member419","current member418","current member411",
		"current member410","current member413","current member412","current member415","current member414","current member440","current member449",
		"current member448","current member447","current member446","current member445","current member444","current member443","current member442",
		"current member441","current member439","current member438","current member435","current member434","current member437","current member436",
		"current member431","current member430","current member433","current member432","club15","club13","club14","club11","club12","club10","overall record5",
		"overall record4","overall record7","overall record6","overall record9","overall record8","overall record0","overall record1","overall record2",
		"overall record3","current member403","current member404","current member401","current member402","current member400","current member409","current member407",
		"current member408","current member405","current member406","location36","coached team14","location37","coached team13","location38","coached team12","location39",
		"coached team11","coached team10","location30","location31","coached team19","location32","coached team18","location33","coached team17","location34",
		"coached team16","location35","coached team15","coached team23","coached team22","coached team25","coached team24","coached team21","coached team20","location41",
		"location42","location40","coached team27","coached team26","location18","species14","location19","species13","species12","species11","location14","species10",
		"location15","location16","location17","location10","country7","location11","country6","location12","country9","location13","country8","designer2","designer1",
		"designer0","term period14","country0","term period15","country1","term period16","country4","country5","country2","country3","species19","species15",
		"term period10","species16","term period11","species17","term period12","species18","term period13","species23","battle3","species22","battle2","location29",
		"species25","battle1","species24","battle0","location27","battle7","location28","battle6","location25","species21","battle5","location26","species20",
		"battle4","location23","location24","location21","location22","location20","species29","species28","species27","species26","battle9","battle8","occupation40",
		"occupation41","region3","occupation42","region2","occupation43","region1","occupation44","region0","occupation45","occupation46","occupation47","occupation48",
		"occupation49","century breaks0","species31","species30","record label0","occupation50","record label4","occupation51","record label3","record label2",
		"record label1","occupation54","significant building0","occupation55","occupation52","ship namesake0","occupation53","occupation58","person function0","occupation59",
		"occupation56","person function2","occupation57","person function1","significant building7","person function3","significant building8","person function4",
		"beatified date1","significant building5","person function5","beatified date2","significant building6","person function6","significant building3","person function7",
		"significant building4","person function8","significant building1","person function9","significant building2","record label7","record label8","record label5",
		"record label6","beatified date0","record label9","significant building9","occupation60","occupation61","death year1","death year2","death year3","death year0",
		"movement0","movement1","movement2","movement3","movement4","movement5","espn id0","movement6","movement7","movement8","movement9","region4","team7","team8","region5",
		"team5","region6","team6","region7","region8","region9","team9","team0","team3","team4","team1","team2","voice1","voice0","influenced by4","influenced by5",
		"influenced by6","influenced by7","influenced by0","influenced by1","influenced by2","influenced by3","occupation16","board4","occupation17","board5","occupation18",
		"board2","occupation19","board3","board0","board1","occupation11","occupation10","occupation13","board9","occupation12","board8","occupation15","board7","occupation14",
		"board6","influenced by9","influenced by8","occupation29","occupation27","occupation28","occupation26","occupation25","occupation24","occupation23","occupation22",
		"occupation21","occupation20","manager club0","manager club7","manager club8","manager club5","manager club6","occupation38","manager club3","occupation39",
		"manager club4","manager club1","manager club2","occupation35","year6","occupation34","year5","occupation37","year8","occupation36","year7","occupation31","occupation30",
		"year9","occupation33","occupation32","manager club9","voice4","voice5","voice2","year0","voice3","year2","voice8","year1","voice9","voice6","year4","voice7","year3",
		"current partner3","current partner2","current partner1","career points0","current partner0","former team8","former team9","former team6","former team7","former team4",
		"former team5","former team2","former team3","former team0","former team1","notable work21","notable work20","notable work19","notable work18","notable work17",
		"notable work16","notable work15","notable work14","notable work13","notable work12","notable work11","notable work10","military rank7","military rank5",
		"military rank6","military rank3","military rank4","military rank1","military rank2","military rank0","prospect league0","prospect league2","overall record10",
		"prospect league1","overall record11","service number0","current member399","service number1","current member398","current member397","training21","training20",
		"training23","training22","training17","training18","training19","current member395","current member396","current member393","current member394","current member391",
		"current member392","current member390","current member387","current member386","current member389","national team3","current member388","national team2",
		"national team1","national team0","hair color0","hair color1","hair color2","hair color3","current member380","current member381","current member382",
		"current member383","current member384","current member385","current member378","current member377","current member376","current member375",
		"current member379","current member370","current member373","other wins1","current member374","current member371","current member372",
		"other wins0","current member368","current member369","state of origin4","current member364","state of origin3","current member365",
		"state of origin2","current member366","state of origin1","current member367","state of origin0","current member361","picture1","current member360",
		"picture0","current member363","current member362","picture5","picture4","picture3","picture2","picture9","picture8","picture7","picture6","block0",
		"block1","block2","current member359","current member357","current member358","current member355","current member356","current member353",
		"current member354","current member352","current member351","current member350","country10","country12","country11","country14","country13",
		"training15","training16","training13","race horse1","training14","race horse0","race horse3","training11","training12","race horse2","race horse5",
		"race horse4","training10","current member342","race horse7","current member343","race horse6","current member344","race horse9","current member345",
		"race horse8","current member346","current member347","current member348","current member349","current member341","current member340","relative14",
		"relative13","current member339","relative12","statistic value1","relative11","relative10","current member333","current member334","current member331",
		"current member332","current member337","current member338","current member335","current member336","current member330","service start year1","service start year0",
		"statistic value0","relative15","known for116","known for117","known for114","known for115","party20","known for118","known for119","known for112","known for113",
		"known for110","known for111","current member327","current member326","current member325","current member324","current member323","current member322",
		"current member321","current member320","current member329","current member328","known for103","known for104","known for105","known for106","known for107",
		"party11","known for108","party12","known for109","party10","party15","party16","party13","party14","party19","known for100","known for101","party17",
		"known for102","party18","current member314","current member313","current member316","current member315","current member310","current member312",
		"current member311","current member318","current member317","race horse40","current member319","race horse37","race horse38","race horse35","race horse36",
		"known for138","known for139","race horse39","known for136","known for137","known for134","known for135","known for132","known for133","known for130",
		"known for131","university10","current member301","current member300","selection4","current member305","current member304","current member303","current member302",
		"race horse30","current member309","current member308","current member307","current member306","race horse34","selection2","race horse33","selection3",
		"race horse32","selection0","race horse31","selection1","race horse24","known for129","billed4","race horse25","billed5","race horse26","billed2",
		"race horse27","billed3","race horse28","billed0","known for125","race horse29","billed1","known for126","active years start year8","known for127",
		"active years start year7","known for128","active years start year6","known for121","active years start year5","known for122","active years start year4",
		"known for123","active years start year3","known for124","active years start year2","active years start year1","active years start year0","known for120",
		"citizenship12","citizenship11","citizenship14","citizenship13","citizenship10","race horse21","billed9","citizenship15","race horse20","billed8","race horse23",
		"billed7","race horse22","billed6","known for153","known for152","known for151","known for150","known for157","known for156","known for155","known for154",
		"citizenship1","race horse19","citizenship0","citizenship3","known for159","race horse18","citizenship2","known for158","race horse17","race horse16",
		"race horse15","race horse14","race horse13","citizenship8","influenced116","race horse11","citizenship9","influenced115","race horse12","influenced114",
		"influenced113","race horse10","influenced112","death place2","citizenship4","influenced111","death place1","citizenship5","citizenship6","influenced110",
		"death place0","citizenship7","death place6","death place5","death place4","death place3","influenced119","death place9","known for160","influenced118",
		"death place8","influenced117","death place7","known for140","known for142","known for141","known for144","known for143","known for146","known for145",
		"known for148","known for147","rdfs_label0","known for149","influenced103","influenced102","influenced105","influenced104","influenced101","influenced100",
		"influenced107","influenced106","influenced109","influenced108","influenced140","influenced141","influenced134","influenced133","influenced132","influenced131",
		"influenced138","influenced137","influenced136","influenced135","influenced139","known for162","known for161","known for164","known for163","influenced130",
		"influenced121","influenced120","influenced123","influenced122","influenced125","influenced124","influenced127","influenced126","influenced129","influenced128",
		"championships9","venerated in3","championships8","venerated in4","championships7","venerated in5","championships6","venerated in6","venerated in0","venerated in1",
		"venerated in2","associated musical artist84","championships1","associated musical artist83","championships0","associated musical artist86","language8",
		"associated musical artist85","language9","associated musical artist80","championships5","race0","championships4","associated musical artist82","championships3",
		"associated musical artist81","championships2","venerated in8","venerated in7","venerated in9","wha draft0","coach9","coach8","wha draft3","coach7","wha draft2",
		"coach6","wha draft1","coach5","coach4","coach3","coach2","associated musical artist75","coach1","associated musical artist74","coach0","associated musical artist73",
		"associated musical artist72","associated musical artist71","associated musical artist70","language1","language0","language3","timezone0","language2",
		"associated musical artist78","language5","associated musical artist79","language4","associated musical artist76","language7","associated musical artist77","language6",
		"timezone1","birth date20","birth date21","birth date22","associated musical artist60","associated musical artist62","associated musical artist61","associated musical artist64",
		"associated musical artist63","associated musical artist65","associated musical artist66","associated musical artist67","term period9","associated musical artist68",
		"associated musical artist69","term period7","term period8","term period5","term period6","birth date24","birth date23","birth date26","birth date25","birth date28",
		"call sign0","birth date27","call sign2","call sign1","birth date29","author14","author15","author12","author13","birth date10","author10",
		"birth date11","author11","term period2","term period1","term period4","term period3","associated musical artist53","associated musical artist52",
		"associated musical artist51","term period0","associated musical artist50","associated musical artist56","associated musical artist57","associated musical artist54",
		"associated musical artist55","associated musical artist58","associated musical artist59","birth date15","draft year1","birth date14","draft year0","birth date13",
		"birth date12","draft year2","birth date19","author19","birth date18","author18","birth date17","author17","birth date16","author16","bust size î4","bust size î3",
		"wins1","bust size î6","wins0","bust size î5","label7","label6","label5","label4","bust size î0","bust size î2","label9","bust size î1","label8",
		"current record2","current record3","current record0","current record1","era1","era0","era3","era2","label0","label1","label2","label3","era6","era7","era4","era5",
		"race9","race5","race6","race7","race8","race1","race2","race3","race4","portrayer86","monarch6","nickname14","portrayer87","monarch7","nickname13","portrayer88",
		"monarch8","nickname16","portrayer89","monarch9","nickname15","portrayer82","monarch2","nickname18","portrayer83","monarch3","nickname17","portrayer84","monarch4",
		"portrayer85","monarch5","nickname19","author65","author66","author63","author64","residence40","author69","author67","author68","portrayer81","monarch1",
		"portrayer80","monarch0","author61","author62","nickname10","nickname11","author60","nickname12","portrayer77","nickname27","portrayer78","nickname26","portrayer75",
		"nickname25","portrayer76","nickname24","portrayer73","podiums0","portrayer74","nickname29","portrayer71","nickname28","portrayer72","portrayer79","wins at pga0",
		"author74","author75","author76","author77","author78","author79","portrayer70","author70","nickname22","nickname23","author71","author72","nickname20","author73",
		"nickname21","portrayer60","portrayer61","portrayer62","portrayer63","portrayer64","portrayer65","portrayer66","portrayer67","portrayer68","portrayer69","author89",
		"author87","author88","author85","author86","nickname31","author83","nickname32","author84","nickname33","author81","nickname34","author82","author80","nickname30",
		"portrayer51","profession9","portrayer52","profession8","portrayer50","portrayer55","profession5","portrayer56","profession4","portrayer53","profession7","portrayer54",
		"profession6","portrayer59","profession1","profession0","portrayer57","profession3","portrayer58","profession2","university9","university8","university7","university6",
		"author96","associate6","author97","associate7","author98","associate8","author99","associate9","author92","associate2","university1","author93","university0",
		"associate3","author94","associate4","author95","associate5","university5","university4","author90","associate0","university3","author91","associate1","university2",
		"author29","nationality6","nationality7","author27","nationality4","associated band80","author28","nationality5","portrayer47","residence8","portrayer46","residence9",
		"portrayer49","residence6","nationality8","portrayer48","nationality9","residence7","portrayer43","associated band85","portrayer42","associated musical artist49",
		"associated band86","portrayer45","associated musical artist48","portrayer44","associated musical artist47","associated musical artist46","associated band81","nationality2",
		"associated musical artist45","associated band82","nationality3","portrayer41","associated musical artist44","associated band83","nationality0","portrayer40",
		"associated musical artist43","associated band84","nationality1","associated musical artist41","associated musical artist42","associated musical artist40","author22",
		"residence5","author21","residence4","author20","residence3","residence2","author26","residence1","author25","residence0","author24","author23","author38","author39",
		"portrayer39","portrayer38","portrayer37","portrayer36","portrayer35","portrayer34","associated musical artist37","portrayer33","associated musical artist36","portrayer32",
		"associated musical artist39","portrayer31","associated musical artist38","associated musical artist33","portrayer30","associated musical artist32","associated musical artist35",
		"associated musical artist34","associated musical artist30","associated musical artist31","birth date31","author31","birth date30","author30","author33","birth date32",
		"author32","author35","author34","author37","author36","current member295","portrayer25","current member294","portrayer24","military unit16","current member297","portrayer27",
		"current member296","associated musical artist29","portrayer26","military unit14","current member291","portrayer29","military unit15","current member290","portrayer28",
		"current member293","military unit12","author49","choreographer0","military unit13","current member292","military unit10","associated musical artist24","choreographer2",
		"associated band60","military unit11","associated musical artist23","choreographer1","associated band61","choreographer4","associated musical artist22","associated band62",
		"associated musical artist21","choreographer3","choreographer6","associated band63","associated musical artist28","portrayer21","associated band64","choreographer5",
		"associated musical artist27","portrayer20","choreographer8","associated band65","associated musical artist26","portrayer23","choreographer7","associated band66",
		"associated musical artist25","portrayer22","associated band68","author40","associated band67","associated band69","associated musical artist20","author48","author47",
		"author46","author45","current member298","author44","current member299","author43","author42","author41","associated musical artist19","portrayer16",
		"associated musical artist18","portrayer15","portrayer14","portrayer13","portrayer19","portrayer18","portrayer17","associated band72","associated musical artist11",
		"associated band73","associated musical artist10","associated band70","associated musical artist13","associated band71","associated musical artist12","associated band76",
		"associated musical artist15","portrayer12","associated band77","associated musical artist14","portrayer11","associated band74","associated musical artist17","portrayer10",
		"associated band75","associated musical artist16","abode0","associated band79","author51","associated band78","author50","author57","author56","author59","author58",
		"author53","author52","author55","author54","death date6","death date2","death date3","death date4","death date5","death date0","death date1","current member220",
		"residence34","current member221","allegiance2","residence33","current member222","allegiance1","residence32","current member223","allegiance4","residence31",
		"current member224","allegiance3","residence30","current member225","current member226","current member227","allegiance0","current member228","current member229",
		"residence39","residence38","residence37","residence36","residence35","current member212","residence21","appointer1","current member213","residence20","appointer0",
		"residence23","length97","current member210","residence22","current member211","length95","current member216","appointer5","length96","current member217","appointer4",
		"length93","current member214","appointer3","length94","current member215","appointer2","residence29","appointer9","residence28","appointer8","appointer7",
		"current member218","current member219","appointer6","residence25","residence24","residence27","residence26","current member240","current member242","current member241",
		"current member247","highlights2","current member248","highlights1","current member249","highlights0","current member243","highlights6","residence12","current member244",
		"highlights5","residence11","current member245","highlights4","residence10","current member246","highlights3","residence16","highlights9","residence15","highlights8",
		"residence14","highlights7","residence13","residence19","residence18","residence17","employer0","employer1","employer2","current member231","employer3","allegiance7",
		"current member230","employer4","allegiance8","allegiance5","employer5","employer6","allegiance6","employer7","employer8","employer9","allegiance9","current member238",
		"current member239","current member236","current member237","current member234","current member235","current member232","current member233","current member260",
		"length70","current member261","office26","current member262","battle10","office27","current member263","office28","current member264","battle13","battle14",
		"battle11","statistic year0","battle12","battle17","battle18","home town0","battle15","home town1","battle16","home town2","birth name2","birth name3",
		"birth name0","birth name1","throwing side1","length69","length68","throwing side0","current member266","length65","current member265","length64","current member268",
		"length67","current member267","length66","birth name6","length61","birth name7","current member269","length60","length63","birth name4","length62","birth name5",
		"current member252","current member253","current member250","battle20","current member251","battle21","statistic label1","battle22","statistic label0","battle23",
		"battle24","statistic label2","battle25","battle26","battle27","battle28","battle29","home town6","battle19","home town5","home town4","home town3","career prize money0",
		"length59","length58","home town8","length57","home town7","current member257","length56","current member256","length55","current member255","length54","current member254",
		"length53","length52","length51","current member259","length50","current member258","current member283","current member284","current member285","current member286",
		"current member280","length90","current member281","length91","length92","current member282","wins at aus0","length83","death place12","length82","death place13",
		"length85","length84","current member288","length87","current member287","length86","length89","death place10","current member289","length88","death place11",
		"current member274","portfolio7","current member275","portfolio6","current member272","portfolio5","current member273","portfolio4","current member270",
		"length80","portfolio3","current member271","length81","portfolio2","portfolio1","portfolio0","length79","length74","length73","length72","length71",
		"current member279","length78","current member278","length77","current member277","length76","current member276","length75","spouse0","spouse3","spouse4","spouse1",
		"spouse2","portrayer9","portrayer8","portrayer7","portrayer6","speaker0","speaker1","speaker2","deputy16","deputy12","battle30","deputy13","deputy14",
		"deputy15","deputy10","deputy11","waist size î2","waist size î1","waist size î0","waist size î5","waist size î4","waist size î3","spouse9","spouse6","spouse5",
		"spouse8","spouse7","pseudonym3","pseudonym2","pseudonym1","pseudonym0","pseudonym8","pseudonym9","pseudonym6","pseudonym7","pseudonym4","pseudonym5",
		"current member209","current member208","current member207","current member206","parent10","current member205","parent11","current member204","parent12",
		"current member203","parent13","current member202","parent14","current member201","parent15","current member200","parent16","parent18","parent17","parent19",
		"parent20","parent21","depiction description caption2","depiction description caption1","depiction description caption0","portrayer3","portrayer2","portrayer5",
		"portrayer4","portrayer1","portrayer0","series3","year55","series4","year54","birth year2","year57","series5","birth year3","series6","year56","birth year0",
		"year51","series0","birth year1","year50","series1","year53","series2","year52","year47","year48","year49","award13","award12","award11","award10","appointer11",
		"year60","appointer12","appointer10","place of burial0","place of burial4","year63","place of burial3","year62","place of burial2","year61","place of burial1",
		"place of burial7","place of burial8","highest break0","place of burial5","highest break1","place of burial6","series9","place of burial9","year58","series8",
		"year59","series7","height cm10","award29","height cm11","height cm12","award27","height cm13","award28","height cm14","award25","height cm15","award26",
		"height cm16","height cm17","height cm18","height cm19","field5","plays2","field4","plays1","field3","plays0","field2","field9","time in space m3","field8",
		"time in space m4","field7","time in space m5","plays3","field6","award35","award34","time in space m0","award33","time in space m1","award32","time in space m2",
		"award31","field1","award30","field0","relative0","award18","relative1","award19","relative2","relative3","prime minister16","award14","award15","prime minister15",
		"prime minister14","award16","prime minister13","award17","relative8","prime minister12","relative9","prime minister11","prime minister10","relative4","relative5",
		"relative6","relative7","award9","award6","award5","award8","award7","award2","award22","award1","award21","award4","award24","award3","award23","award0","award20",
		"year10","military command3","year11","military command2","year12","military command1","year13","military command0","military command7","military command6",
		"military command5","military command4","influenced97","influenced96","influenced99","influenced98","influenced93","wins in europe0","influenced92","wins in europe1",
		"influenced95","influenced94","military branch7","influenced91","military branch5","influenced90","military branch6","year23","year24","year21","year22","year20",
		"award36","influenced89","influenced88","influenced87","influenced86","influenced85","influenced84","influenced83","influenced82","influenced81","influenced80",
		"year19","year18","year17","year16","year15","year14","year30","year31","year32","year33","year34","year35","influenced78","influenced79","influenced71","influenced70",
		"influenced73","influenced72","influenced75","influenced74","influenced77","influenced76","year26","year25","year28","wins at pro tournaments0","year27","year29",
		"military branch2","year41","military branch1","year42","military branch4","military branch3","year40","year45","year46","military branch0","year43","year44",
		"influenced69","influenced67","influenced68","influenced62","influenced61","influenced60","influenced66","influenced65","influenced64","influenced63","year39",
		"year38","year37","year36","committee0","employer30","current member177","chancellor7","president8","committee3","president9","employer31","current member178",
		"committee4","chancellor8","employer32","current member179","chancellor9","committee1","employer33","committee2","committee7","coached team0","influenced54",
		"president4","committee8","coached team1","influenced55","president5","committee5","coached team2","influenced52","president6","committee6","coached team3",
		"influenced53","president7","president0","influenced50","president1","influenced51","committee9","president2","president3","instrument44","coached team9",
		"instrument43","coached team8","instrument42","instrument41","instrument40","influenced59","coached team5","coached team4","influenced58","influenced57",
		"coached team7","influenced56","coached team6","current member174","current member173","current member176","instrument49","current member175","instrument48",
		"employer28","current member170","instrument47","employer27","instrument46","current member172","instrument45","employer29","current member171","current member188"
		,"current member189","influenced41","influenced42","influenced43","influenced44","influenced40","instrument31","instrument30","influenced49","instrument33",
		"instrument32","influenced46","influenced45","influenced48","influenced47","instrument39","current member187","instrument38","current member186","current member185",
		"current member184","instrument35","current member183","instrument34","current member182","instrument37","current member181","instrument36","current member180",
		"current member199","office22","office23","employer10","office24","employer11","office25","employer12","employer13","employer14","office20","employer15","office21",
		"influenced32","influenced33","influenced30","influenced31","influenced37","influenced36","influenced35","influenced34","current member190","influenced39","influenced38",
		"current member192","current member191","office19","current member194","current member193","current member196","office16","current member195","office15","current member198",
		"office18","current member197","office17","employer21","office13","employer22","office14","wha draft team2","office11","wha draft team1","employer20","office12",
		"wha draft team0","employer25","doctoral advisor0","employer26","resting place position0","doctoral advisor1","office10","employer23",
		"employer24","doctoral advisor4","doctoral advisor5","doctoral advisor2","doctoral advisor3","influenced20","influenced21","doctoral advisor6",
		"doctoral advisor7","influenced22","influenced24","influenced23","instrument51","influenced26","instrument50","influenced25","instrument53","influenced28",
		"instrument52","influenced27","instrument55","instrument54","influenced29","employer19","instrument56","employer18","wins at majors0","employer17","employer16",
		"influenced11","seealso5","influenced10","seealso4","seealso3","time in space s2","time in space s1","seealso2","seealso9","seealso8","seealso7","seealso6","lieutenant0",
		"lieutenant1","canonized place7","lieutenant2","canonized place6","gender1","lieutenant3","seealso1","lieutenant4","seealso0","gender2","lieutenant5","gender3","lieutenant6",
		"religion3","canonized place0","religion4","canonized place1","religion1","gender0","religion2","religion7","canonized place4","canonized place5","religion8",
		"canonized place2","religion5","canonized place3","religion6","influenced18","influenced19","religion9","influenced16","influenced17","influenced14","influenced15",
		"influenced12","influenced13","religion0","instrument25","vice president0","instrument26","instrument23","instrument24","vice president3","instrument29","vice president4",
		"vice president1","instrument27","vice president2","instrument28","associated musical artist0","instrument21","instrument22","title8","title9","instrument20","title5",
		"associated musical artist7","title4","associated band9","associated musical artist8","title7","associated musical artist5","associated band8","title6","associated band7",
		"associated musical artist6","title1","associated musical artist3","title0","associated musical artist4","title3","associated musical artist1","title2","associated musical artist2",
		"associated band2","vice president6","associated band1","vice president5","associated band0","vice president7","associated band6","associated band5","associated band4",
		"associated musical artist9","associated band3","instrument12","chancellor1","instrument13","chancellor2","instrument14","chancellor0","instrument15","instrument16",
		"chancellor5","instrument17","chancellor6","lieutenant9","chancellor3","instrument18","lieutenant8","lieutenant7","chancellor4","instrument19","time in space s0",
		"instrument10","instrument11","portrayer105","canonized by3","portrayer106","canonized by2","portrayer107","current member121","canonized by1","portrayer108",
		"current member120","canonized by0","portrayer109","canonized by4","parent0","parent1","parent6","current member126","parent7","current member127","portrayer111",
		"parent8","current member128","portrayer110","parent9","current member129","portrayer113","current member122","parent2","portrayer112","current member123",
		"parent3","portrayer115","current member124","parent4","portrayer114","current member125","parent5","current member110","current member119","current member117",
		"current member118","current member115","current member116","current member113","current member114","current member111","current member112","current member108",
		"current member109","current member100","current member101","current member102","current member103","current member104","current member105","current member106",
		"current member107","portrayer104","portrayer103","portrayer102","portrayer101","portrayer100","nickname1","nickname0","nickname5","nickname4","nickname3","nickname2",
		"current member162","nickname9","current member163","nickname8","current member164","nickname7","current member165","nickname6","current member160","current member161",
		"current member167","current member166","current member169","current member168","child10","child14","child13","child12","child11","order in office9","order in office7",
		"order in office8","order in office5","order in office6","current member153","current member154","current member151","current member152","current member150",
		"current member159","current member158","current member157","current member156","current member155","order in office4","order in office3","order in office2",
		"order in office1","order in office0","current member140","current member141","current member142","current member143","active years start date10","current member145",
		"active years start date12","current member144","active years start date11","current member147","sport country0","current member146","current member149","current member148",
		"current member131","current member132","current member130","current member136","current member135","current member134","current member133","current member139","current member138",
		"current member137","team24","team23","team22","team21","team20","race134","race133","race136","military command9","race135","military command8","race138","race137",
		"race139","race140","race141","race142","race143","main interest9","main interest8","partner3","main interest7","partner2","team18","partner1","main interest6",
		"team19","partner0","main interest5","main interest4","partner7","team16","team17","main interest3","partner6","main interest2","partner5","team14","main interest1",
		"partner4","team15","main interest0","race125","race124","race123","race122","race129","race128","race127","race126","race131","race132","race130","team25","team26",
		"race119","status1","status0","race116","alias23","race115","alias22","race118","alias25","race117","alias24","race112","race111","race114","race113","race120","race121",
		"trainer11","trainer10","trainer13","alias20","trainer12","alias21","trainer15","trainer14","trainer17","trainer16","trainer19","trainer18","mission0","mission1","mission2",
		"mission3","team11","team10","team13","race109","team12","race108","mission8","race107","mission9","race106","race105","race104","mission4","race103","mission5","race102",
		"mission6","race101","mission7","race100","trainer20","race110","trainer23","trainer22","trainer21","birth place28","birth place29","birth place24","draft team5",
		"birth place25","draft team4","birth place26","birth place27","draft team6","birth place20","artist5","draft team1","birth place21","artist6","draft team0","birth place22",
		"artist3","draft team3","birth place23","artist4","draft team2","artist1","artist2","artist0","artist9","artist8","artist7","birth place19","alias17","last appearance5",
		"alias18","last appearance4","birth place17","alias15","last appearance3","birth place18","alias16","last appearance2","birth place15","alias13","last appearance1",
		"birth place16","last appearance0","alias14","alias11","birth place13","alias12","birth place14","birth place11","birth place12","birth place10","last appearance9",
		"last appearance8","alias19","last appearance7","last appearance6","status5","status4","status3","status2","alias10","election majority4",
		"birth place40","birth place41","birth place42","election majority2","birth place43","election majority3","birth place44","election majority0","birth place45",
		"election majority1","child5","child4","child7","child6","child9","child8","child1","child0","child3","child2","birth place37","birth place38","birth place35",
		"birth place36","birth place39","birth place30","birth place33","birth place34","birth place31","birth place32","notableidea6","notableidea7","notableidea4",
		"notableidea5","notableidea8","notableidea9","debut10","predecessor15","predecessor14","predecessor13","predecessor12","predecessor11","predecessor10",
		"notableidea3","notableidea2","notableidea1","notableidea0","feast day0","feast day2","feast day1","feast day4","feast day3","feast day6","feast day5",
		"feast day7","height î0","height î2","height î1","height î4","height î3","wins at other tournaments0","height î7","height î8","height î5","height î6","height î9",
		"race174","race173","race176","race175","race170","race172","race171",
		"race166","race167","race168","race169","training8","training9","training6","training7","training4","training5","training2","training3","training0","training1",
		"number of films3","number of films4","number of films1","number of films2","number of films0","race177","race178","education9","education8","race150","race152",
		"race151","race154","race153","race144","race145","race146","race147","race148","race149","education4","education5","education6","education7","education0","education1",
		"education2","education3","race161","race160","race165","race164","race163","race162","race157","race158","race155","race156","race159","position12","position13",
		"position10","position11","position16","position17","position14","position15","position19","position18","position21","position22","position23","position24",
		"position25","current member0","position20","current member6","school33","current member5","current member8","current member7","school30","current member2","current member1",
		"school32","current member4","school31","current member3","current member9","school21","school20","school25","school24","school23","school22","first win0","school29",
		"school28","school27","school26","governor19","governor17","governor18","governor15","governor16","governor13","governor14","governor11","height cm0","current rank0",
		"governor12","height cm1","height cm2","governor10","height cm8","height cm7","school10","height cm9","height cm4","school12","school11","height cm3","height cm6","school14",
		"height cm5","school13","school16","school15","school18","school17","school19","institution8","institution9","institution0","institution1","institution2",
		"institution3","institution4","institution5","institution6","institution7","event0","event1","event2","event3","event4","event5","event6","event7","event8","event9",
		"opponent9","opponent6","opponent5","opponent8","opponent7","opponent2","opponent1","opponent4","opponent3","opponent0","former partner5","former partner4","former partner3",
		"former partner2","former partner1","former partner0","eye color0","eye color1","eye color2","eye color3","main interest13","main interest12","main interest11","main interest10",
		"main interest17","main interest16","main interest15","main interest14","races0","prospect team2","prospect team1","prospect team4","prospect team3","number13","number12",
		"number11","number10","resting place2","resting place1","resting place4","resting place3","resting place0","resting place9","resting place7","resting place8",
		"resting place5","resting place6","breed0","relation2","relation3","relation0","relation1","relation8","relation9","relation6","prospect team0","relation7",
		"relation4","relation5","ethnicity9","ethnicity8","ethnicity7","ethnicity6","ethnicity5","ethnicity4","ethnicity3","ethnicity2","ethnicity1","ethnicity0",
		"billed13","billed10","billed12","billed11","notableidea10","notableidea12","notableidea11","notableidea14",
		"notableidea13","notableidea16","notableidea15","notableidea18","notableidea17","notableidea19","notableidea21","notableidea20","current member812","notableidea25",
		"current member813","notableidea24","current member814","notableidea23","current member815","notableidea22","notableidea29","notableidea28","current member810",
		"notableidea27","current member811","notableidea26","creator3","creator2","creator1","creator0","creator7","creator6","creator5","creator4","current member809",
		"creator9","creator8","current member800","current member804","current member803","current member802","current member801","current member808","current member807",
		"notableidea30","current member806","notableidea31","current member805","notableidea32","notable student40","career station6","notable student41","career station7",
		"career station8","career station9","career station2","career station3","career station4","career station5","education33","career station1","education30","career station0",
		"education31","education32","supplemental draft round0","supplemental draft round1","notable student20","notable student21","notable student22","notable student23",
		"notable student24","notable student25","notable student26","notable student27","notable student28","notable student29","notable student31","notable student32",
		"notable student30","notable student35","notable student36","notable student33","notable student34","notable student39","notable student37","notable student38","poles0",
		"significant building20","date71","date72","significant building18","significant building19","significant building12","significant building13","significant building10",
		"significant building11","significant building16","significant building17","significant building14","date70","significant building15","record label25","beatified place6",
		"record label26","record label27","beatified place5","record label28","beatified place4","record label29","record label20","record label21","beatified place3","record label22",
		"beatified place2","record label23","beatified place1","record label24","beatified place0","foundation0","record label16","record label17","record label14","record label15",
		"record label18","record label19","record label12","record label13","record label10","record label11","price money1","price money2","nominee0","field19","field17","field18",
		"price money0","field27","field26","field25","field24","field23","field22","field21","field20","record label34","record label33","record label32","record label31",
		"batting side2","record label30","batting side3","batting side0","batting side1","fastest lap0","field14","field13","field16","field15","field10","field12","field11",
		"field39","field44","field43","field42","field41","field40","field28","vice prime minister0","field29","field32","field31","field34","field33","field36","field35",
		"best ranking finish0","field38","field37","best ranking finish3","best ranking finish1",
		"best ranking finish2","field30","vice prime minister9","vice prime minister4","former team16","vice prime minister3","former team15","vice prime minister2",
		"former team18","former team17","vice prime minister1","vice prime minister8","vice prime minister7","former team19","vice prime minister6","vice prime minister5",
		"former team10","former team11","former team12","former team13","former team14","major shrine10","doctoral student2","former team29","doctoral student1","former team28",
		"doctoral student4","former team27","doctoral student3","former team26","doctoral student0","doctoral student9",
		"former team20","former team21","doctoral student5","former team24","doctoral student6","former team25","doctoral student7","former team22","doctoral student8","former team23",
		"date20","date21","date22","date23","date29","date28","date25","date24","date27","date26","date11","date12","date10","nominee2","nominee1","date of death3","date of death1",
		"date of death2","date of death0","date19","date18","date17","date16","date15","date14","date13","father10","opponent18","date41","opponent19","date40","date43","opponent16",
		"opponent17","date42","date45","opponent14","date44","opponent15","date46","date47","opponent23","date48","opponent22","date49","opponent21","opponent20","date30",
		"governor general1","governor general0","date34","governor general3","date33","governor general2","date32","date31","governor general4","date37","date38","date35","date36",
		"date39","significant building27","significant building26","significant building25","significant building24","significant building23","significant building22",
		"profession15","significant building21","date65","date64","date67","date66","date61","date60","date63","date62","date68","date69","date56","date55","date54","date53","date52",
		"date51","date50","date59","opponent11","opponent10","date57","opponent13","date58","opponent12","profession12","profession11","profession14","profession13","profession10",
		"location4","location3","location2","location1","location0","coaching record1","coaching record2","coaching record3","coaching record4","coaching record5","coaching record6",
		"language19","coaching record7","coaching record8","location9","wins at nwide0","location5","location6","location7","location8","coaching record0","networth1",
		"language20","language21","networth2","voice100","individualised pnd number0","coaching record9","networth0","weight g6","weight g5","weight g4","weight g3","weight g2","weight g1",
		"weight g0","championships20","weight g9","championships21","weight g8","weight g7","championships16","championships15","championships14","championships13",
		"championships19","championships18","championships17","championships11","championships12","championships10","voice123","voice124","voice125","voice126","voice127","voice128",
		"voice129","length25","length24","length27","length26","length29","length28","highschool7","type1","highschool6","type0","type3","type2","type5","type4","voice131","length21",
		"type6","voice130","length20","voice133","length23","voice132","length22","voice136","voice137","voice134","voice135","voice138","voice139","highschool2","highschool3",
		"highschool4","highschool5","highschool0","highschool1","length16","length15","length14","length13","order in office15","order in office14","length19","order in office17",
		"length18","order in office16","length17","voice140","order in office11","order in office10","order in office13","order in office12","voice144","length12","voice143",
		"length11","voice142","length10","voice141","voice105","voice106","voice107","voice108","current member98","voice101","current member99","voice102","voice103","voice104",
		"voice109","language14","language13","language12","language11","length47","genre18","language18","length46","genre19","language17","length49","genre16","language16",
		"length48","genre17","language15","length43","genre14","length42","genre15","voice111","length45","genre12","voice110","length44","genre13","genre10","language10",
		"genre11","length41","length40","voice118","voice119","voice116","voice117","voice114","voice115","voice112","voice113","buried place2","buried place3","buried place0",
		"length39","buried place1","length38","length37","supplemental draft year0","length36","length35","voice122","length34","voice121","length33","voice120","length32",
		"length31","length30","current member700","genre31","current member701","genre30","genre33","genre32","genre35","genre34","genre37","genre36","current member708","genre39",
		"current member709","genre38","current member706","current member707","current member704","current member705","current member702","current member703","alma mater24",
		"alma mater25","alma mater22","alma mater23","alma mater20","alma mater21","genre40","genre22","genre21","genre20","honours6","genre26","genre25","honours7","genre24",
		"honours8","genre23","honours9","honours2","alma mater19","honours3","genre29","honours4","genre28","honours5","genre27","alma mater16","alma mater15","alma mater18",
		"honours0","alma mater17","honours1","alma mater11","alma mater12","alma mater13","alma mater14","alma mater10","genre57","genre56","genre59","genre58","current member722",
		"genre53","current member723","genre52","current member720","genre55","current member721","genre54","current member726","current member727","current member724",
		"current member725","current member728","current member729","first appearance1","first appearance0","first appearance3","first appearance2","active years end year2",
		"genre60","active years end year3","genre61","active years end year4","genre62","active years end year0","active years end year1","genre48","genre47","genre46","genre45",
		"genre44","current member710","genre43","current member711","genre42","current member712","genre41","current member713","current member714","current member715",
		"first appearance8","birth place0","current member716","first appearance9","birth place1","current member717","birth place2","first appearance6","current member718",
		"birth place3","first appearance7","current member719","birth place4","first appearance4","birth place5","first appearance5","genre49","birth place7","major shrine2",
		"birth place6","major shrine3","major shrine4","birth place9","birth place8","major shrine5","major shrine6","major shrine7","major shrine8","major shrine9","genre50"
		,"genre51","major shrine0","major shrine1","royal anthem0","royal anthem1","royal anthem2","governor5","former coach9","governor4",
		"person function10","former coach8","governor3","person function11","governor2","former coach7","person function12","governor1",
		"former coach6","person function13","governor0","former coach5","person function14","former coach4","person function15","former coach3","genre65","person function16",
		"former coach2","genre66","person function17","former coach1","genre63","person function18","former coach0","genre64","person function19","coach11","coach12","coach10",
		"draft pick1","draft pick0","governor6","governor7","governor8","governor9","office9","office8","office5","office4","office7","office6","office1","office0","office3",
		"philosophicalschool0","office2","current member770","wins at japan0","education19","current member773","education18","philosophicalschool6","current member774",
		"education17","philosophicalschool5","current member771","education16","philosophicalschool8","current member772","education15","philosophicalschool7","current member777","education14",
		"philosophicalschool2","current member778","education13","philosophicalschool1","current member775","education12","philosophicalschool4","current member776","philosophicalschool3",
		"education11","education10","current member779","philosophicalschool9","current member781","current member780","current member782","education27","current member783","education26",
		"current member784","education29","current member785","education28","seniority0","current member786","education23","current member787","education22","current member788",
		"education25","current member789","education24","education21","education20","canonized date1","canonized date0","notable student10","current member792","notable student12",
		"current member791","notable student11","current member790","notable student14","notable student13","notable student16","notable student15","notable student18","notable student17",
		"current member799","notable student19","current member797","current member798","current member795","current member796","current member793","current member794","first appearance19",
		"first appearance18","first appearance17","first appearance16","first appearance15","first appearance14","first appearance13","first appearance12","first appearance11",
		"first appearance10","current member738","current member737","current member736","current member735","current member739","current member730",
		"current member734","current member733","current member732","current member731","position9","current member747","position8","current member746","position7","current member749",
		"position6","current member748","position5","position4","position3","position2","position1","position0","current member741","current member740","current member743",
		"current member742","current member745","current member744","prime minister1","prime minister0","prime minister3","prime minister2","prime minister5","prime minister4",
		"venerated in12","venerated in13","venerated in14","venerated in15","venerated in16","current member759","venerated in17","current member758","venerated in18","current member757",
		"venerated in19","current member756","prime minister6","current member755","prime minister7","current member754","prime minister8","current member753","prime minister9",
		"current member752","current member751","current member750","venerated in10","venerated in11","influenced2","influenced1","influenced0","influenced6","influenced5","influenced4",
		"influenced3","influenced9","influenced8","influenced7","current member769","current member768","current member765","current member764","current member767","current member766",
		"current member761","venerated in21","current member760","current member763","current member762","venerated in20","nationality17","current member94","nationality18",
		"current member95","nationality15","current member96","nationality16","current member97","current member90","current member91","nationality19","current member92","current member93",
		"pseudonym21","pseudonym20","pseudonym23","pseudonym22","pseudonym25","pseudonym24","pseudonym27","pseudonym26","pseudonym29","pseudonym28","current member88","current member87",
		"current member89","current member85","current member86","current member83","current member84","current member81","current member82","current member80","nationality10",
		"nationality12","current member79","current member78","nationality11","nationality14","current member77","nationality13","current member76","current member70","current member71",
		"current member72","current member73","current member74","current member75","author8","author7","author9","author4","author3","author6","author5","current member66",
		"author0","year of world champion title2","current member65","year of world champion title1","current member68","author2","current member67","author1",
		"year of world champion title3","current member69","year of world champion title0","current member60","current member63","current member64","current member61","current member62",
		"heir1","heir0","heir5","heir4","heir3","heir2","first appearance20","pseudonym14","first appearance21","pseudonym13","pseudonym12","pseudonym11","first appearance24",
		"pseudonym10","first appearance25","first appearance22","first appearance23","current member57","current member56","first appearance26","current member55","pseudonym19",
		"current member54","pseudonym18","pseudonym17","current member59","pseudonym16","current member58","pseudonym15","series20","series21","current member51","current member50",
		"current member53","current member52","current member47","current member48","current member49","current member43","date7","current member44","date6","current member45","date9",
		"current member46","date8","date3","date2","date5","date4","date1","date0","first race0","series11","series10","series15","current member42","series14","current member41",
		"series13","current member40","series12","series19","series18","series17","series16","current member38","current member39","current member36","current member37","current member34",
		"current member35","current member32","current member33","first race1","current member31","current member30","current member21","current member22","current member23","current member24",
		"current member25","current member26","current member27","current member28","current member29","incumbent6","incumbent5","incumbent4","incumbent3","incumbent2","incumbent1",
		"incumbent0","weight kg7","weight kg6","weight kg5","weight kg4","current member20","weight kg9","incumbent8","weight kg8","incumbent7","current member12","current member13",
		"current member10","current member11","weight kg2","current member16","weight kg3","current member17","current member14","weight kg0","current member15",
		"weight kg1","current member18","current member19","significant design5","significant design6","significant design3","significant design4","significant design9","title131",
		"significant design7","title130","significant design8","title133","title132","title135","title134","squad number59","title137","significant design1","squad number58","title136",
		"significant design2","squad number57","running mate1","title139","squad number56","title138","significant design0","running mate0","squad number54","title129","squad number55",
		"squad number52","squad number53","squad number50","squad number51","title120","title124","title123","title122","title121","squad number68","title128","squad number67","title127",
		"title126","squad number69","title125","squad number63","squad number64","squad number65","title118","squad number66","title119","allegiance11","squad number60","allegiance10",
		"squad number61","allegiance13","squad number62","allegiance12","spike1","spike0","squad number37","title115","squad number36","title114","squad number35","title117","squad number34",
		"title116","title111","title110","squad number39","title113","squad number38","title112","squad number32","title107","squad number33","title108","squad number30",
		"title109","squad number31","associated act0","associated act1","associated act2","associated act3","squad number46","title106","squad number45","title105","squad number48",
		"title104","squad number47","title103","title102","squad number49","title101","title100","picture10","shoe number1","squad number40","shoe number0","squad number41","squad number42",
		"squad number43","squad number44","rdf_type12","rdf_type13","rdf_type10","rdf_type11","squad number18","race20","honours17","squad number19","squad number16","squad number17",
		"creator17","honours14","squad number14","creator18","honours13","squad number15","creator15","honours16","squad number12","creator16","honours15","squad number13","race29",
		"creator14","race28","squad number11","creator13","race27","honours10","squad number10","race26","honours11","creator12","race25","honours12","creator11",
		"race24","creator10","race23","race22","race21","squad number27","squad number28","squad number29","race30","race31","squad number23","squad number24",
		"squad number25","squad number26","wins at lpga0","wins at lpga1","race37","squad number20","race36","race39","squad number22","race38","squad number21","race33","race32",
		"philosophicalschool11","race35","philosophicalschool10","race34","salary0","salary1","salary2","salary3","last appearance17","last appearance16","last appearance15","last appearance14",
		"last appearance13","academic advisor7","last appearance11","academic advisor5","last appearance12","academic advisor6","academic advisor3","last appearance10","academic advisor4",
		"academic advisor1","academic advisor2","academic advisor0","race19","race18","race11","race10","race13","race12","race15","race14","race17","race16","race69","debut9",
		"debut8","race65","race66","race67","race68","debut3","debut2","debut1","debut0","label52","debut7","label51","debut6","debut5","debut4","label50","known for61","known for60",
		"known for63","race62","known for62","race61","known for65","race64","known for64","race63","known for67","known for66","known for69","race60",
		"known for68","known for59","race78","race79","race76","race77","hip size î0","hip size î1","hip size î2","hip size î3","hip size î4","hip size î5","known for50","known for54","race75",
		"known for53","race74","known for52","race73","known for51","race72","known for58","race71","known for57","race70","known for56","known for55","race43","race44","race45","race46",
		"race47","race48","race49","known for81","known for80","known for83","known for82","last win0","known for89","known for88","known for85","race40","known for84","known for87",
		"race42","known for86","race41","race56","race57","race54","race55","race58","race59","known for72","known for71","known for70","known for79","known for78","known for77","known for76",
		"race53","known for75","race52","known for74","race51","known for73","race50","genre3","label11","genre4","label12","squad number91","genre5","label13","squad number90","genre6",
		"label14","genre7","genre8","genre9","label10","squad number97","label19","squad number96","squad number98","squad number93","label15","squad number92","label16","squad number95",
		"label17","squad number94","label18","current member605","manager club23","club7","television series0","current member606","club6","current member603","manager club21","club9","current member604",
		"manager club22","club8","current member609","television series3","current member607","television series2","current member608","television series1","current member601","genre0","current member602",
		"manager club20","genre2","current member600","genre1","label24","label25","label22","label23","label20","label21","school4","school5","school6","school7","label28","school8","label29","school9",
		"label26","label27","known for97","known for98","known for95","known for96","known for99","known for90","known for93","known for94","known for91","known for92","league11","label30",
		"league10","label31","label32","label33","label34","label35","label36","label37","squad number71","race88","label38","squad number70","race87","label39","squad number73","squad number72",
		"race89","squad number75","squad number74","squad number77","squad number76","squad number78","school3","squad number79","race80","school2","school1","race81","school0","race82","race83",
		"race84","race85","race86","league14","league15","league12","league13","label42","label43","label40","label41","label46","squad number80","label47","label44","label45","squad number84",
		"club4","squad number83","club5","label48","squad number82","club2","race99","label49","squad number81","club3","race98","squad number88","manager club19","vice prime minister11","club0",
		"squad number87","manager club18","vice prime minister10","club1","squad number86","vice prime minister13","squad number85","vice prime minister12","manager club14","race92","manager club15",
		"race93","squad number89","manager club16","race90","manager club17","race91","title143","manager club10","race96","title144","manager club11","race97","title145","race94","manager club12",
		"manager club13","race95","title140","assembly2","title141","title142","assembly0","assembly1","current member635","current member634","current member633","current member632","current member631",
		"current member630","lieutenant11","lieutenant10","length0","length1","current member639","length2","current member638","length3","current member637","length4","current member636","length5",
		"length7","length6","length9","length8","spouse11","spouse10","spouse13","spouse12","spouse15","seealso12","spouse14","seealso11","spouse17","seealso10","spouse16","spouse19","seealso16",
		"spouse18","seealso15","seealso14","seealso13","current member644","title18","current member643","title17","current member646","title16","current member645","title15","current member640","title14",
		"title13","current member642","title12","current member641","title11","title10","current member648","current member647","current member649","current member613","current member612",
		"current member611","seealso28","current member610","seealso29","current member617","current member616","current member615","wins at challenges0","current member614","current member619","current member618",
		"artist14","seealso30","artist15","artist12","artist13","artist16","artist17","seealso38","seealso37","seealso36","seealso35","artist10","seealso34","artist11","active years end date9",
		"seealso33","active years end date8","seealso32","active years end date7","seealso31","active years end date3","active years end date4","current member620","active years end date5","active years end date6",
		"current member622","seealso17","current member621","active years end date0","seealso18","current member624","active years end date1","seealso19","current member623","active years end date2","current member626",
		"current member625","current member628","current member627","current member629","voice type2","voice type0","voice type1","seealso25","seealso24","seealso27","seealso26","seealso21","seealso20",
		"seealso23","seealso22","title40","known for11","title41","known for12","title42","known for13","title43","known for14","known for10","current member678","title48","current member679",
		"title49","current member676","current member677","current member674","title44","current member675","title45","current member672","title46","current member673","title47","current member671",
		"current member670","known for19","known for16","known for15","known for18","known for17","title53","known for24","movement30","title54","known for25","movement31","title51","known for22",
		"movement32","title52","known for23","known for20","title50","known for21","current member687","predecessor9","party7","current member688","party6","seealso39","current member689","title59",
		"party9","party8","current member683","title57","current member684","title58","current member685","title55","current member686","title56","seealso42","current member680","predecessor2",
		"seealso43","predecessor1","seealso44","current member682","party0","predecessor4","body discovered0","seealso45","current member681","predecessor3","party1","body discovered1","seealso46",
		"sport4","party2","predecessor6","body discovered2","seealso47","sport5","party3","predecessor5","body discovered3","sport6","body discovered4","predecessor8","party4","body discovered5",
		"party5","predecessor7","known for29","known for28","seealso40","known for27","predecessor0","seealso41","known for26","known for30","current member658","known for31","strength0","current member659",
		"known for32","mother0","known for33","movement21","known for34","movement22","title20","known for35","mother2","title21","mother1","known for36","movement20","current member652","title22","current member653",
		"title23","current member650","title24","current member651","title25","current member656","title26","sport3","current member657","title27","sport2","current member654","title28","sport1","current member655",
		"title29","sport0","title19","known for38","mother3","movement26","mother4","known for37","movement25","mother5","movement24","mother6","known for39","movement23","mother7","strength1","mother8","movement29",
		"mother9","spouse30","movement28","spouse31","movement27","current member669","known for42","known for43","known for40","known for41","title31","known for46","title32","known for47","known for44","movement10",
		"title30","known for45","movement11","current member661","title35","current member662","title36","current member663","title33","current member664","title34","current member665","title39","current member666",
		"current member667","title37","current member668","title38","spouse29","spouse27","spouse28","current member660","spouse25","spouse26","movement13","spouse23","movement12","spouse24","known for49","spouse21",
		"movement15","known for48","spouse22","movement14","movement17","spouse20","movement16","movement19","movement18","starring4","starring5","starring2","starring3","starring8","starring6","starring7","committee12",
		"committee11","title89","committee10","title88","title87","title86","title85","title84","title83","starring1","title82","starring0","title81","title80","title90","tournament record3","tournament record2",
		"tournament record1","tournament record0","tournament record7","tournament record6","tournament record5","tournament record4","religion13","religion12","religion11","tournament record8","religion10","tournament record9","title99","title96","title95","title98","title97","title92","title91","title94","title93",
		"highlights15","highlights14","highlights13","highlights12","highlights17","highlights16","current member690","current member691","current member692","current member693","current member695","title69","current member694","title68","current member697",
		"title67","current member696","title66","current member699","current member698","title61","title60","title65","title64","title63","title62","title78","title77","title79","title70","title72","title71",
		"title74","title73","highlights10","title76","highlights11","title75","voice157","trainer7","voice156","trainer8","voice159","trainer5","voice158","trainer6","trainer9","voice160","voice148","voice147",
		"voice146","voice145","voice149","influenced173","influenced171","influenced172","influenced170","death cause0","influenced169","influenced168","death cause3","influenced167","influenced166","death cause4",
		"death cause1","influenced165","death cause2","influenced164","voice150","death cause7","voice151","trainer0","death cause5","death cause6","voice154","trainer2","voice155","trainer1","voice152","trainer4",
		"voice153","trainer3","rdf_type7","rdf_type8","rdf_type5","rdf_type6","influenced160","influenced161","rdf_type9","influenced162","influenced163","rdf_type0","influenced154","influenced153","influenced156","influenced155",
		"rdf_type4","influenced158","rdf_type3","influenced157","rdf_type2","rdf_type1","influenced159","notable student1","successor7","notable student0","successor6","notable student3","successor9","notable student2","successor8",
		"notable student5","notable student4","notable student7","notable student6","notable work3","influenced151","notable work2","influenced152","notable work1","notable work0","influenced150","notable work6","influenced145","notable work7",
		"influenced144","influenced143","notable work4","influenced142","notable work5","influenced149","influenced148","notable work8","influenced147","notable work9","influenced146","notable student8","notable student9",
		"last position0","successor0","successor1","successor2","successor3","successor4","successor5","influenced by10","event50","influenced by14","influenced by13","bowl record0","influenced by12","bowl record1",
		"influenced by11","college7","influenced by18","college8","influenced by17","influenced by16","influenced by15","hall of fame1","influenced by19","hall of fame0","event40","event41","event44","event45",
		"event42","event43","event48","event49","event46","event47","event39","influenced by32","monarch19","influenced by31","monarch18","influenced by30","monarch17","monarch12","influenced by39","monarch11",
		"influenced by38","monarch10","influenced by37","influenced by36","monarch16","influenced by35","monarch15","influenced by34","monarch14","influenced by33","monarch13","birth date8","birth date7",
		"birth date9","birth date4","birth date3","birth date6","birth date5","birth date0","birth date2","birth date1","influenced by21","influenced by20","monarch21","influenced by27","monarch20","influenced by26","monarch23",
		"influenced by29","monarch22","influenced by28","influenced by23","monarch24","influenced by22","influenced by25","influenced by24","league3","league4","league5","league6","league0","service end year0","league1","league2",
		"league7","league8","league9","event10","weight kg19","event12","event11","weight kg16","event14","weight kg15","event13","weight kg18","event16","weight kg17","event15","weight kg12","mission14","weight kg11","influenced by50",
		"mission13","weight kg14","mission12","weight kg13","mission11","mission10","weight kg10","region12","region11","region14","mission19","region13","mission17","mission18","region10","mission15",
		"mission16","region19","region16","region15","region18","region17","influenced by44","influenced by45","influenced by46","influenced by47","influenced by48","influenced by49","influenced by40","influenced by41","influenced by42",
		"influenced by43","region24","region23","region22","region21","region20","event36","event35","event38","event37","event32","event31","event34","event33","event30","shoots2","shoots1","shoots0","event28","event29","event27","event26",
		"founded1","event25","event24","event23","event22","event21","event20","weight kg21","discipline0","weight kg20","discipline1","discipline2","discipline3","discipline4","discipline5","discipline6","discipline7","alias2","alias3",
		"alias0","alias1","alias6","alias7","alias4","alias5","college1","college2","alias8","alias9","college0","event19","college5","college6","event17","college3","event18","founded0","college4","coaching record12","coaching record13",
		"coaching record10","coaching record11","coaching record16","coaching record17","coaching record14","coaching record15","draft1","draft2","draft3","draft4","draft5","draft6","draft7","draft round0","draft round1","ranking wins0","draft0",
		"institution20","institution21","successor35","successor33","successor34","successor31","successor32","successor30","institution19","institution15","institution16","institution17","associate40","institution18","institution11","institution12",
		"institution13","institution14","institution10","associate35","highest rank0","associate36","highest rank1","associate37","associate38","associate39","doctoral student20","doctoral student22","doctoral student21","doctoral student24","doctoral student23",
		"doctoral student26","doctoral student25","doctoral student28","doctoral student27","doctoral student29","board12","board11","board10","doctoral student13","doctoral student12","doctoral student11","doctoral student10","doctoral student17","doctoral student16",
		"doctoral student15","doctoral student14","doctoral student19","doctoral student18","former highschool2","former highschool1","former highschool0","significant project8","significant project9","significant project6","significant project7","significant project4",
		"significant project5","significant project2","significant project3","number9","significant project0","significant project1","number4","number3","number2","number1","number8","number7","number6","number5","number0","current member505","current member504",
		"current member507","current member506","current member509","current member508","current member501","current member500","current member503","current member502","background3","background2","associate10","associate11","wins at championships0","wins at championships1",
		"associate12",
		"background1","background0","associate16","successor23","associate15","successor22","associate14","voice28","successor21","current member519","voice29","successor20","associate13","current member518","associate19","current member517","associate18","current member516",
		"associate17","current member515","current member514","voice22","current member513","voice23","current member512","successor29","voice20","current member511","successor28","voice21","current member510","successor27","voice26","voice27","successor26","successor25",
		"voice24","successor24","voice25","associate22","associate23","associate20","associate21","associate25","occupation0","successor10","voice17","associate24","voice18","associate27","occupation2","successor12","voice19","associate26","occupation1","successor11","associate29","current member527",
		"associate28","current member526","current member529","current member528","current member523","successor18","occupation8","current member522","successor17","occupation7","voice10","current member525","voice11","current member524","successor19","occupation9","voice12","successor14","occupation4","voice13",
		"occupation3","successor13","voice14","current member521","satellite of0","successor16","occupation6","voice15","current member520","successor15","occupation5","voice16","former choreographer0","former choreographer1","ethnicity11",
		"ethnicity10","former choreographer8","former choreographer6","associate30","former choreographer7","associate31","former choreographer4","associate32","former choreographer5","associate33","former choreographer2","associate34","former choreographer3","current member531","current member532",
		"current member530","current member535","current member536","current member533","current member534","current member539","current member537","current member538","current member540","current member541","current member542","debut team1","current member543","current member544","current member545",
		"debut team0","current member546","current member547","current member548","wins at asia1","current member549","wins at asia0","weight g10","current member557","current member558","current member555","current member556","current member553","current member554","current member551","current member552","current member559","tournament record10","current member550",
		"other party7","tournament record17","other party6","tournament record16","tournament record15","tournament record14","tournament record13","tournament record12","tournament record11","current member566","other party0","current member567",
		"other party1","current member568","current member569","current member562","significant project15","other party4","current member563","significant project16","other party5","current member564","other party2","current member565","other party3","active years start date8","active years start date9","significant project12","active years start date0","significant project11","active years start date1","current member561","significant project14","active years start date2","current member560","significant project13","active years start date3","active years start date4","active years start date5","significant project10","active years start date6","active years start date7","voice83","author106","voice82","author107","voice85","author108","voice84","author109","author102","current member570","author103","current member571","voice81","author104",
		"current member572","voice80","author105","author100","author101","state delegate1","state delegate0","state delegate3","state delegate2","current member574","current member573","current member576","current member575","current member578","voice86","current member577","voice87","voice88","current member579","voice89",
		"voice74","chancellor13","voice73","chancellor12","voice72","chancellor15","voice71","chancellor14","current member582","voice70","chancellor17","current member583","chancellor16","current member580","author113","current member581","chancellor18",
		"author111","author112","author110","chancellor11","chancellor10","current member587","current member586","current member585","voice79","current member584","voice77","voice78","current member589","voice75","current member588","voice76",
		"current member591","current member592","current member593","current member594","current member590","current member599","current member596","current member595","current member598","current member597","voice92","voice91","voice90","voice96","voice95",
		"voice94","voice93","squad number8","last race1","squad number7","last race0","squad number9","voice99","squad number0","rating1","rating2","rating3","voice97","squad number2","voice98","squad number1","squad number4","squad number3","squad number6","rating0","squad number5",
		"voice40","voice41","voice47","voice46","voice49","voice48","voice43","voice42","voice45","voice44","voice30","active years end date10","voice38","voice37","voice36","voice35","voice34","voice33",
		"voice32","voice31","voice39","voice60","voice61","voice62","voice63","voice65","voice64","voice67","voice66","voice69","voice68","significant design13","significant design12","significant design11","significant design10","majority leader0",
		"voice51","voice52","voice50","voice56","voice55","voice54","voice53","voice59","voice58","voice57" };	
	
	
	/**
	 * Convenience overload that searches the default field list; it throws exactly what the
	 * five-argument search throws and adds no behaviour of its own.
	 */
	public static ResultSet search(String query, int offset, int limit, File indexDir) throws ParseException , IOException {		
		// Delegation keeps one code path: any change to parsing, scoring or paging in the
		// five-argument method also applies to callers of this overload.
		return search(query, defaultFields, offset, limit, indexDir);
	}


	/**
	 * Main search path. The indexDir argument must point at an index readable through the Lucene
	 * 4.8 API whose documents store the serialized entity as a binary field named ENTITY. Only the
	 * first 300 ranked hits can be paged through, so offset and limit select a window inside those
	 * 300. A ParseException comes from the parser when the processed query text is not valid query
	 * syntax, and an IOException comes from opening or reading the index.
	 */
	public static ResultSet search(String query, String[] fields, int offset, int limit, File indexDir) throws ParseException, IOException {
		
		// The timer starts before the index is opened, so the reported runtime covers opening the
		// directory and reader, parsing, searching, deserializing every page hit and closing the
		// index again, not just the search itself.
		Date start = new Date(); 
		
		// A new directory object is created on every call, so nothing from an earlier search is
		// reused; SimpleFSDirectory reads the index files from the given folder on each access.
		Directory directory =  new SimpleFSDirectory( indexDir );		
		// The reader is a point-in-time view of the index, so anything committed after this line
		// is not seen by this search. The same reader feeds the TrendsDocScorer built next, and
		// that one scorer instance is then handed to both the parser and the similarity, so query
		// building and scoring work from the same index view.
		IndexReader indexReader = DirectoryReader.open( directory );
		
		// Trends
		TrendsDocScorer scorer = new  TrendsDocScorer(indexReader);
		
		// The unqualified BooleanQuery here is the project's class from the starpath.lucene
		// package, not Lucene's own; what its true argument controls is defined in that class.
		// With the single SHOULD clause added below, this wrapper holds only the parsed query, so
		// the set of matching documents is the one the parsed query matches.
		BooleanQuery  booleanQuery = new BooleanQuery(true);	
		// Set before parse() runs so that the raised limit is in force while the parser builds
		// clauses. Each query term can be spread over every entry of fields, so a long field list
		// such as defaultFields needs a limit well above Lucene's default of 1024.
		BooleanQuery.setMaxClauseCount(7000);
		// The parser is the project's own MultiFieldQueryParser, which the code assigns to
		// Lucene's classic type, so it is a subclass of it. It receives the field list, a
		// SimpleAnalyzer pinned to Lucene 4.8 behaviour and the trends scorer. SimpleAnalyzer
		// splits text at every non-letter and lowercases it, so digits never reach the index
		// terms: a token such as abc123def is analyzed into the two terms abc and def.
		MultiFieldQueryParser parser = new org.drasalio.openqa.starpath.lucene.MultiFieldQueryParser(Version.LUCENE_48, fields, new SimpleAnalyzer(Version.LUCENE_48), scorer);

		// Stem, transform to lowercase
		String[] tokens = TextNLP2.tokenize(query, TextNLP2.Filter.LOWER_CASE, TextNLP2.Filter.STEM);
		
		// Add suffix to terms
		String newQuery = TextNLP2.addSuffix(tokens, " ");
		
		
		// The string parsed here is the stemmed and suffixed form of the input, not the caller's
		// raw query; the raw query is kept separately and reaches only the Reasoner. A
		// ParseException thrown by the parser leaves this method before any search has run.
		Query formalQuery = parser.parse(newQuery);	
		// SHOULD makes the clause optional in the boolean sense, but since it is the only clause a
		// document must match it to be a hit at all.
		booleanQuery.add(formalQuery, BooleanClause.Occur.SHOULD);	
		// The searcher shares the reader opened above, so the document numbers it reports are only
		// valid for that reader; this is why every hit's stored fields are loaded in the loop
		// below before the reader is closed.
		IndexSearcher searcher = new IndexSearcher(indexReader);

		// EntitySimilarity is assigned to the project's DefaultSimilarity type and built from the
		// same trends scorer as the parser, so the scores in this result set come from the
		// project's scoring rules, not from Lucene's stock TF-IDF.
		DefaultSimilarity sim = new EntitySimilarity(scorer);
		// The similarity has to be set before search() is called, because the searcher reads it
		// when it builds the query weights; setting it afterwards would leave this search scored
		// with Lucene's default similarity.
		searcher.setSimilarity(sim);
		
		// At most 300 hits are kept, in score order; true declares that documents arrive in
		// increasing document order, which lets the collector break score ties by lower document
		// number. Every match still counts toward totalHits, even when it falls outside the 300
		// kept.
		TopScoreDocCollector collector = TopScoreDocCollector.create( 300,  true  );		
		// Runs the wrapped query over the whole index; the collector both counts all matching
		// documents and keeps the best 300.
		searcher.search( booleanQuery, collector);	
		// topDocs(offset, limit) returns the kept hits from rank offset onward, at most limit of
		// them and never beyond rank 300. For offset 290 and limit 20 only ten hits come back,
		// ranks 290 to 299. When offset is negative, is 300 or more, is past the number of hits,
		// or limit is not positive, Lucene returns its empty TopDocs, whose totalHits is 0 and
		// whose maxScore is NaN, so the ResultSet reports those values instead of the real count.
		TopDocs scoreDocs = collector.topDocs(offset,limit);
				
		// The ResultSet collects the page, the totals and the timing; entities are attached only
		// after the loop, once every page hit has been read.
		ResultSet result = new ResultSet();
		// This is the highest score among all hits the collector saw, not only among the page, so
		// a page that starts at offset 50 still reports the score of the top-ranked hit.
		result.setMaxScore( scoreDocs.getMaxScore() );
		// Counts every matching document, including those beyond the 300 collected, so it can be
		// far larger than the number of entities returned.
		result.setTotalHits( scoreDocs.totalHits );
		
		// Filled in the same order as scoreDocs, so entities stay ranked from the highest score
		// down.
		ArrayList<Entity> entities = new ArrayList<Entity>();
		// One Reasoner is built per search from the caller's unprocessed query text and the
		// overall maximum score, and the same instance is attached to every entity of this page,
		// so all of them share it.
		Reasoner reasoner = new Reasoner(query, scoreDocs.getMaxScore());
		// Iterates over the requested page only; hits outside the offset and limit window are
		// never loaded or deserialized.
		for(ScoreDoc scoreDoc : scoreDocs.scoreDocs) {
			
			// Loads the stored fields of this hit from the reader, which must still be open at
			// this point.
			Document doc = indexReader.document( scoreDoc.doc );
			// Lucene returns null here when the document has no stored binary field named ENTITY;
			// the dereference on the next step then throws inside the try block, so such a hit is
			// reported by the catch and left out of the results.
			BytesRef byteEntity = doc.getBinaryValue("ENTITY");
		
			// Declared outside the try only to be assigned inside it; it is used nowhere after the
			// try block.
			Entity entity;
			// The try wraps both deserialization and the setters, so a failure on one document
			// drops only that hit and the loop carries on with the next one.
			try {
								
				// Rebuilds the Entity from the backing byte array of the stored value; the byte
				// format is whatever EntitySerializationUtil wrote when the index was built.
				entity = EntitySerializationUtil.read( byteEntity.bytes , Entity.class);
				// The document number belongs to the reader used for this search, so it identifies
				// the document only for the index as it stood when this search ran.
				entity.setDocID( scoreDoc.doc );
				// This is the raw score from the similarity, not scaled by the maximum; callers
				// that want a relative value have the maximum both in the ResultSet and in the
				// shared Reasoner.
				entity.setScore( scoreDoc.score );
				// Every entity of this page receives the same Reasoner instance built before the
				// loop.
				entity.setReasoner( reasoner );
				// The entity is added only after all three setters have succeeded, so a partly
				// filled entity never reaches the list.
				entities.add(  entity );			
				
			} catch (Exception e) {							
				// The stack trace goes to standard error and the search continues, so entities can
				// end up shorter than scoreDocs while totalHits and maxScore still count the
				// skipped hit.
				e.printStackTrace();
			}
		}
		
		// The entities are read, so the reader and its directory are released.
		indexReader.close();
		// The reader is closed first and then the directory it was opened from; closing both on
		// every call releases the index files, so repeated searches do not pile up open handles.
		directory.close();

		// Add the elements
		result.setEntities(entities);		


		// Taken after the index is closed, so the measured time includes the cost of releasing it.
		Date end = new Date();
		// Runtime in milliseconds, the difference of the two Date timestamps in epoch
		// milliseconds.
		result.setRuntime( end.getTime() - start.getTime() );
		
		// The caller gets a detached result: the entities are plain objects and no longer depend
		// on the closed reader.
		return result;		
	}	
	

	/**
	 * Same pipeline as search but built only from stock Lucene classes: the standard
	 * MultiFieldQueryParser, Lucene's BooleanQuery and Lucene's DefaultSimilarity, with no trends
	 * scorer. It always searches defaultFields and takes neither a field list nor an index folder,
	 * so results can be compared with search over the same index. The 300-hit cap and the paging
	 * rules are the same as in search.
	 */
	public static ResultSet searchNative(String query, int offset, int limit) throws ParseException, IOException {
		
		// As in search, the timer covers opening and closing the index as well as the query
		// itself.
		Date start = new Date(); 
		
		// No directory argument reaches this method: the index location is the system property
		// starpath.kbindex, by default the author's workspace folder.
		Directory directory =  new SimpleFSDirectory( new File(System.getProperty("starpath.kbindex", "C:/Users/someuser/workspaces/starpath/starpath.test/kbindex")) );
		// A fresh reader is opened per call; no TrendsDocScorer is built from it in this method,
		// so the reader serves only the searcher and the stored-field loads.
		IndexReader indexReader = DirectoryReader.open( directory );

		// Lucene native
		
		org.apache.lucene.search.BooleanQuery  booleanQuery = new org.apache.lucene.search.BooleanQuery(true);	
		// This is Lucene's own static limit, so it applies to every Lucene BooleanQuery built
		// later anywhere in the same JVM, not only to this search. The stock parser builds one
		// sub-query per term holding one clause per entry of defaultFields, so the limit has to
		// stay above the number of field names, or parse fails with BooleanQuery.TooManyClauses.
		// The Lucene BooleanQuery created just above with true has the coord factor disabled.
		org.apache.lucene.search.BooleanQuery.setMaxClauseCount(7000);
		// The stock parser with the same field list and analyzer as search gets, but without the
		// scorer argument, so terms are turned into plain Lucene term queries with the classic
		// parser's default OR operator.
		MultiFieldQueryParser parser = new MultiFieldQueryParser(Version.LUCENE_48, defaultFields, new SimpleAnalyzer(Version.LUCENE_48));

		// Stem, transform to lowercase
		String[] tokens = TextNLP2.tokenize(query, TextNLP2.Filter.LOWER_CASE, TextNLP2.Filter.STEM);
		
		// Add suffix to terms
		String newQuery = TextNLP2.addSuffix(tokens, "");
		
		
		// Here addSuffix receives an empty string where search passes a single space, so the two
		// methods can parse different strings from the same input. With fields a and b, a
		// processed query of two terms x and y parses as (a:x b:x) (a:y b:y): each term becomes an
		// optional group over all fields, and a document that matches any single field clause is a
		// hit.
		Query formalQuery = parser.parse(newQuery);	
		// The wrapper holds just this one optional clause, so it matches the same documents as the
		// parsed query; its coord factor is disabled, and with one clause coord would be 1 in any
		// case.
		booleanQuery.add(formalQuery, BooleanClause.Occur.SHOULD);	
		// As in search, the searcher shares the reader, and document numbers are only valid until
		// the reader is closed below.
		IndexSearcher searcher = new IndexSearcher(indexReader);

		// The fully qualified name selects Lucene's classic TF-IDF similarity instead of the
		// project class of the same simple name imported above, so scores here are not generally
		// comparable with those returned by search.
		org.apache.lucene.search.similarities.DefaultSimilarity sim = new org.apache.lucene.search.similarities.DefaultSimilarity();
		// Set before searching, since the searcher reads the similarity when it creates weights
		// for the query.
		searcher.setSimilarity(sim);
		
		// The same 300-hit cap as in search, so paging past rank 300 returns nothing here either.
		TopScoreDocCollector collector = TopScoreDocCollector.create( 300,  true  );		
		// Searches the whole index; all matches are counted even though only the best 300 are
		// kept.
		searcher.search( booleanQuery, collector);	
		// Same window rules as in search: an out-of-range offset yields Lucene's empty TopDocs
		// with a zero hit count and a NaN maximum score.
		TopDocs scoreDocs = collector.topDocs(offset,limit);
				
		// Built the same way as in search, so callers can handle results from both methods alike.
		ResultSet result = new ResultSet();
		// The maximum over all collected hits, under classic TF-IDF scoring in this method.
		result.setMaxScore( scoreDocs.getMaxScore() );
		// Includes matches beyond the 300 collected, so it can exceed the number of entities
		// returned.
		result.setTotalHits( scoreDocs.totalHits );
		
		// Kept in ranking order, highest score first.
		ArrayList<Entity> entities = new ArrayList<Entity>();
		// Built from the raw query and the maximum score exactly as in search, so entities from
		// both paths carry a Reasoner with the same kind of inputs.
		Reasoner reasoner = new Reasoner(query, scoreDocs.getMaxScore());
		// Only the requested page is read; nothing outside the window is deserialized.
		for(ScoreDoc scoreDoc : scoreDocs.scoreDocs) {
			
			// Loads stored fields while the reader is still open; the reader is closed only after
			// this loop.
			Document doc = indexReader.document( scoreDoc.doc );
			// A null value here, for a document without a stored ENTITY field, leads to an
			// exception in the try below and the hit is skipped.
			BytesRef byteEntity = doc.getBinaryValue("ENTITY");
		
			// Assigned only inside the try and not used after it.
			Entity entity;
			// One failing hit is dropped without stopping the loop, as in search.
			try {
								
				// Uses the same deserializer and the same ENTITY byte format as search, so both
				// methods read indexes built the same way.
				entity = EntitySerializationUtil.read( byteEntity.bytes , Entity.class);
				// The document number is tied to this method's reader and index state.
				entity.setDocID( scoreDoc.doc );
				// A TF-IDF score from Lucene's stock similarity, not the project's scoring.
				entity.setScore( scoreDoc.score );
				// All entities of this page share the one Reasoner instance created before the
				// loop.
				entity.setReasoner( reasoner );
				// Reached only after the entity has been fully filled in by the setters above.
				entities.add(  entity );			
				
			} catch (Exception e) {							
				// The failure is printed to standard error and the hit is left out while the
				// totals still count it.
				e.printStackTrace();
			}
		}
		
		// The entities are read, so the reader and its directory are released.
		indexReader.close();
		// Both are closed only after every page hit has been deserialized, because loading stored
		// fields needs the open reader.
		directory.close();

		// Add the elements
		result.setEntities(entities);		


		// Taken after closing, so the runtime includes releasing the index.
		Date end = new Date();
		// Milliseconds between the two Date timestamps.
		result.setRuntime( end.getTime() - start.getTime() );
		
		// Returns a result that no longer depends on the closed index.
		return result;		
	}	
		
	
	/**
	 * Writes a ResultSet to standard output: the total hit count and runtime, an empty line, then
	 * one line per returned entity in list order. The Hits figure is totalHits, so it can be much
	 * larger than the number of lines printed: a search with 1200 matches, offset 0 and limit 10
	 * prints Hits: 1200 followed by ten entity lines.
	 */
	public static void print(ResultSet result) {
		// Print results
		System.out.println("Hits: " + result.getTotalHits());
		// The runtime is printed as the raw millisecond count, with no unit attached.
		System.out.println("Runtime: " + result.getRuntime());
		// The empty line separates the totals from the per-entity lines.
		System.out.println();
		
		// These are the entities attached by the search methods, in ranking order, without any hit
		// that failed to deserialize.
		List<Entity> entities = result.getEntities();
		// Prints in list order, so the first line is the highest-scoring entity of the page.
		for(Entity e: entities) {
			// String concatenation prints a null URI or label as the text null instead of
			// throwing, so entities with missing values still get a line.
			System.out.println("docID: " + e.getDocID() + " URI: " + e.getUri() + ", label: " + e.getLabel() + ", score: " + e.getScore() + ", solution: " + e.isSolution());
		}
	
	}
	
	/**
	 * Writes one line per property of the entity: the property label, a colon and the value that
	 * getPropertyObjectValue returns for the property's URI at index 0. Since index 0 is passed
	 * for every property, only the value at that position is printed, even when a property holds
	 * more values.
	 */
	public static void printElementProperties(Entity entity) {
		
		// The property list comes from the entity itself, so the output order follows whatever
		// order getAllProperties returns.
		List<Property> properties = entity.getAllProperties();
		// Each property produces exactly one output line.
		for(Property p: properties) {					
			// The lookup goes by property URI, while the printed name is the property's label, so
			// two properties with the same label still print separately.
			System.out.println(p.getLabel() + " : " + entity.getPropertyObjectValue(p.getUri(), 0));
		}	
		
	}	
}
