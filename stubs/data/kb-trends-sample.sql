-- Stand-in for the DBpedia 3.9 trends file that the download server gives: a small sample of
-- entity, class and property ranks. .ci/services loads it after the schema into kb.trends.
INSERT INTO subject_static_trends VALUES
 ('http://dbpedia.org/resource/Albert_Einstein','Albert Einstein','http://en.wikipedia.org/wiki/Albert_Einstein',1520,48,4210,310,5141.0,'DBpedia','3.9'),
 ('http://dbpedia.org/resource/Marie_Curie','Marie Curie','http://en.wikipedia.org/wiki/Marie_Curie',830,35,2400,190,2870.5,'DBpedia','3.9'),
 ('http://dbpedia.org/resource/Pierre_Curie','Pierre Curie','http://en.wikipedia.org/wiki/Pierre_Curie',410,22,900,120,1210.25,'DBpedia','3.9'),
 ('http://dbpedia.org/resource/Ada_Lovelace','Ada Lovelace','http://en.wikipedia.org/wiki/Ada_Lovelace',390,20,1100,140,1530.0,'DBpedia','3.9'),
 ('http://dbpedia.org/resource/Lord_Byron','Lord Byron','http://en.wikipedia.org/wiki/Lord_Byron',960,40,2100,260,2410.75,'DBpedia','3.9'),
 ('http://dbpedia.org/resource/Mileva_Maric','Mileva Marić','http://en.wikipedia.org/wiki/Mileva_Mari%C4%87',120,18,300,60,310.5,'DBpedia','3.9'),
 ('http://dbpedia.org/resource/Isaac_Newton','Isaac Newton','http://en.wikipedia.org/wiki/Isaac_Newton',1800,50,4500,330,4980.0,'DBpedia','3.9'),
 ('http://dbpedia.org/resource/Niels_Bohr','Niels Bohr','http://en.wikipedia.org/wiki/Niels_Bohr',640,30,1500,170,1720.0,'DBpedia','3.9'),
 ('http://dbpedia.org/resource/Max_Planck','Max Planck','http://en.wikipedia.org/wiki/Max_Planck',580,28,1300,150,1650.0,'DBpedia','3.9'),
 ('http://dbpedia.org/resource/Charles_Babbage','Charles Babbage','http://en.wikipedia.org/wiki/Charles_Babbage',350,24,800,110,990.0,'DBpedia','3.9'),
 ('http://dbpedia.org/resource/Erwin_Schrodinger','Erwin Schrödinger','http://en.wikipedia.org/wiki/Erwin_Schr%C3%B6dinger',450,26,1000,130,1180.0,'DBpedia','3.9'),
 ('http://dbpedia.org/resource/Ulm','Ulm','http://en.wikipedia.org/wiki/Ulm',700,60,900,200,800.0,'DBpedia','3.9'),
 ('http://dbpedia.org/resource/London','London','http://en.wikipedia.org/wiki/London',9000,300,12000,900,5000.0,'DBpedia','3.9'),
 ('http://dbpedia.org/resource/Paris','Paris','http://en.wikipedia.org/wiki/Paris',8500,280,11000,850,4900.0,'DBpedia','3.9');
INSERT INTO subject_temporal_trends VALUES ('http://dbpedia.org/resource/Albert_Einstein','2013-09-01');
INSERT INTO class_static_trends VALUES
 ('http://dbpedia.org/ontology/Person','person',832000,'DBpedia','3.9'),
 ('http://dbpedia.org/ontology/City','city',15000,'DBpedia','3.9'),
 ('http://dbpedia.org/ontology/Scientist','scientist',9800,'DBpedia','3.9'),
 ('http://dbpedia.org/ontology/Writer','writer',21000,'DBpedia','3.9');
INSERT INTO predicate_static_trends VALUES
 ('http://dbpedia.org/ontology/birthPlace','birth place',NULL,611000,'DBpedia','3.9'),
 ('http://dbpedia.org/ontology/birthDate','birth date',NULL,740000,'DBpedia','3.9'),
 ('http://dbpedia.org/ontology/occupation','occupation',NULL,190000,'DBpedia','3.9'),
 ('http://dbpedia.org/ontology/spouse','spouse',NULL,23000,'DBpedia','3.9'),
 ('http://dbpedia.org/ontology/parent','parent',NULL,9000,'DBpedia','3.9'),
 ('http://dbpedia.org/ontology/knownFor','known for',NULL,31000,'DBpedia','3.9'),
 ('http://dbpedia.org/ontology/deathPlace','death place',NULL,250000,'DBpedia','3.9'),
 ('http://dbpedia.org/ontology/spouse','spouse',NULL,20000,'DBpedia','3.8');
INSERT INTO subject_static_trends_fts4(subject_static_trends_fts4) VALUES('rebuild');
INSERT INTO predicate_static_trends_fts4(predicate_static_trends_fts4) VALUES('rebuild');
INSERT INTO class_static_trends_fts4(class_static_trends_fts4) VALUES('rebuild');
