/*
 * Ranks a document collection against a list of topic queries and scores the rankings. Main first
 * streams the collection once to gather statistics: document frequencies for the term model, or
 * collection frequencies for the language model. It then streams it again through ProjectAlerts,
 * which scores each document against all queries and keeps each query's best n results in its own
 * bounded heap. The first pass must finish before the second, since the idf and smoothing maps
 * come from its totals. Finally main reports average precision per judged query and their mean,
 * and prints the ranked lists for the rest.
 */
package main
import scala.io.Source
import ch.ethz.dal.tinyir.io.TipsterStream
import ch.ethz.dal.tinyir.processing.StopWords
import ch.ethz.dal.tinyir.util.StopWatch
import ch.ethz.dal.tinyir.lectures.PrecisionRecall
import ch.ethz.dal.tinyir.lectures.TipsterGroundTruth
import scala.collection.mutable.PriorityQueue

case class ScoredResult(title: String, score: Double)

object ProjectAlerts {

  def log2(x:Double) = math.log10(x) / math.log10(2.0)

  // Compute the inverted document frequencies for a set of terms
  def idf(df: Map[String, Int], n: Int) : Map[String, Double] =
    // log2(n) - log2(x) equals log2(n/x); 1000 documents with a term in 125 of them gives log2(8)
    // = 3, and a term in every document gets 0.
    df.mapValues { x => log2(n)-log2(x) }

  def main(args: Array[String]) {
    // The first argument picks the model (0 for term matching, anything else for language
    // matching); the optional second is the directory holding topics, zips and qrels.
    val dir = if (args.length > 1) args(1) else "C:/Users/jdoe/Documents/ETH/IR"
    // Keeps only title lines and drops their first 16 characters; list order fixes each query's
    // heap index, which later maps to topic number 51 plus the index.
    val queryList = Source.fromFile(dir + "/topics").getLines.filter(_.startsWith("<title>")).map(_.substring(16)).toList
    val zipPath = dir + "/zips"
    val num = 100
    val model = args.head.toInt
	  val alerts = new ProjectAlerts(queryList, num, model)
	  val tipster = new TipsterStream(zipPath)
	  if (model == 0) {
	    // term matching: count document frequencies and documents
	    val swi = new StopWatch(); swi.start
	    var df = scala.collection.mutable.Map[String, Int]()
	    var dcount = 0
	    for (doc <- tipster.stream) {
	      // Tokens are deduplicated first, so each document adds at most one to a term's count.
	      df ++= StopWords.filter(doc.tokens.distinct).map{ t => (t, 1 + df.getOrElse(t,0))  }
	      dcount += 1
	    }
	    swi.stop
	    println("Stopped time: " + swi.stopped)
	    // execute query
      val sw = new StopWatch(); sw.start
	    var iter = 0
	    val invdf = idf(df.toMap, dcount)
	    for (doc <- tipster.stream) {
        iter += 1
	      alerts.processTerm(doc.name, StopWords.filter(doc.tokens).toList, invdf)
        if(iter%20000 == 0) println("iter: " + iter)
	    }
	    sw.stop
	    println("Stopped time: " + sw.stopped)
	  } else {
      // language matching: count collection frequencies
      val swi = new StopWatch(); swi.start
      var cf = scala.collection.mutable.Map[String, Int]()
      for (doc <- tipster.stream) {
        val tfs = alerts.tf(doc.tokens)
        // Adds each non-stop term's count in this document, taken from the unfiltered token
        // counts, so cf holds how often each term occurs across the collection.
        cf ++= StopWords.filter(doc.tokens.distinct).map{ t => (t, cf.getOrElse(t, 0)+tfs.getOrElse(t,0)) }
      }
      swi.stop
      println("Stopped time: " + swi.stopped)
      // execute query
      val sw = new StopWatch(); sw.start
      // The total of cf is the number of non-stop tokens in the collection, so each smoothed value
      // is lambda times a term's share of it.
      val smooths = alerts.smooth(cf.toMap, cf.values.sum)
      var iter = 0
      for (doc <- tipster.stream) {
        iter += 1
        alerts.processLanguage(doc.name, StopWords.filter(doc.tokens).toList, smooths)
        if(iter%20000 == 0) println("iter: " + iter)
      }
      sw.stop
      println("Stopped time: " + sw.stopped)
	  }

    var mapsum = 0.0
    for(i <- 0 to 39) {
      // Option.get throws if qrels has no entry for topic 51+i.
      val rel = new TipsterGroundTruth(dir + "/qrels").judgements.get((51+i).toString).get.toSet
      val ret = alerts.results(i).map(res => res.title)
      val pr = new PrecisionRecall(ret, rel)
      var sum = 0.0
      for (x <- pr.precs) sum += x
      // A query with no precision values scores 0 instead of dividing by zero.
      if(pr.precs.length == 0) {
        val ap = 0.0
        println("Query " + (51+i) + " AP: " + ap)
        mapsum += ap
      } else {
        val ap = sum / pr.precs.length
        println("Query " + (51+i) + " AP: " + ap)
        mapsum += ap
      }
    }
    println()
    println("MAP: " + mapsum/40)
    println()

    // output top 100 for the 10 test queries
    for(i <- 40 to 49) {
      // Printed as topic, rank from 1, name, score.
      alerts.results(i).zipWithIndex.foreach { case (s, j) =>
        println((51+i) + " " + (j+1) + " " + s.title + " " + s.score)
      }
    }
  }

}

class ProjectAlerts(q: List[String], n: Int, m: Int) {
    
  // for term.matching
  val tqueryList = for (s <- q) yield new TermQuery(s)
  // for lang.matching
  val lqueryList = for (s <- q) yield new LanguageQuery(s)
  /**
   * Document estimates are scaled by 1 - lambda and collection estimates by lambda, so at 0.5 both
   * weigh equally.
   */
  var lambda = 0.5
  
  // Term freq (how often does a term occur)
  def tf(doc: List[String]) : Map[String, Int] =
    // List(a, b, a) gives a -> 2, b -> 1.
    doc.groupBy(identity).mapValues(_.length)
  
  // Computes the term frequency: log_2(tf_{t,d}/|d| + 1)
  def logtf(doc: List[String]) : Map[String, Double] = logtemp(tf(doc))
  
  def logtemp(tf: Map[String, Int]) : Map[String, Double] =
    // Dividing by the document length (the sum of all counts) keeps each result above 0 and at
    // most 1; a term 3 times in a 12-token document gives log2(1.25), about 0.32.
    tf.mapValues { v => log2(v.toDouble / tf.values.sum + 1) }
  
  def log2(x:Double) = math.log10(x) / math.log10(2.0)
  
  // Computes maximum likelihood
  def maxlike(tf: Map[String, Int]) : Map[String, Double] =
    // 3 of 12 tokens gives 0.25 * 0.5 = 0.125.
    tf.mapValues { v => (v.toDouble / tf.values.sum) * (1-lambda) }
  
  // Computes smoothened estimator
  def smooth(cf: Map[String, Int], sum: Int) : Map[String, Double] =
    cf.mapValues { v => (v.toDouble / sum) * lambda }

  // Score a document against each query and keep it in that query's heap
  def processTerm(title: String, doc: List[String], idf: Map[String, Double]): Boolean = {
    val logtfs = logtf(doc)
    // Index i of scoreList is query i; the fixed loop over 0 to 49 needs at least 50 queries, else
    // scoreList(i) throws.
    val scoreList = for (e <- tqueryList) yield e.score(logtfs, idf)
    // one heap for each query
    for (i <- 0 to 49) { add(heapList(i), ScoredResult(title, scoreList(i))) }
    true
  }
  
  def processLanguage(title: String, doc: List[String], smooths: Map[String, Double]): Boolean = {
    val maxs = maxlike(tf(doc))
    val scoreList = for (e <- lqueryList) yield e.score(maxs, smooths)
    // one heap for each query
    for (i <- 0 to 49) { add(heapList(i), ScoredResult(title, scoreList(i))) }
    true
  }
  
  // Initialize heaps
  private def score(res: ScoredResult) : Double = -res.score
  
  /**
   * One heap per query index. Ordering by the negated score puts the lowest score at the head, so
   * each heap works as a min-heap of the best results so far.
   */
  private val heapList = List(
    new PriorityQueue[ScoredResult]()(Ordering.by(score)),
    new PriorityQueue[ScoredResult]()(Ordering.by(score)),
    new PriorityQueue[ScoredResult]()(Ordering.by(score)),
    new PriorityQueue[ScoredResult]()(Ordering.by(score)),
    new PriorityQueue[ScoredResult]()(Ordering.by(score)),
    new PriorityQueue[ScoredResult]()(Ordering.by(score)),
    new PriorityQueue[ScoredResult]()(Ordering.by(score)),
    new PriorityQueue[ScoredResult]()(Ordering.by(score)),
    new PriorityQueue[ScoredResult]()(Ordering.by(score)),
    new PriorityQueue[ScoredResult]()(Ordering.by(score)),
    new PriorityQueue[ScoredResult]()(Ordering.by(score)),
    new PriorityQueue[ScoredResult]()(Ordering.by(score)),
    new PriorityQueue[ScoredResult]()(Ordering.by(score)),
    new PriorityQueue[ScoredResult]()(Ordering.by(score)),
    new PriorityQueue[ScoredResult]()(Ordering.by(score)),
    new PriorityQueue[ScoredResult]()(Ordering.by(score)),
    new PriorityQueue[ScoredResult]()(Ordering.by(score)),
    new PriorityQueue[ScoredResult]()(Ordering.by(score)),
    new PriorityQueue[ScoredResult]()(Ordering.by(score)),
    new PriorityQueue[ScoredResult]()(Ordering.by(score)),
    new PriorityQueue[ScoredResult]()(Ordering.by(score)),
    new PriorityQueue[ScoredResult]()(Ordering.by(score)),
    new PriorityQueue[ScoredResult]()(Ordering.by(score)),
    new PriorityQueue[ScoredResult]()(Ordering.by(score)),
    new PriorityQueue[ScoredResult]()(Ordering.by(score)),
    new PriorityQueue[ScoredResult]()(Ordering.by(score)),
    new PriorityQueue[ScoredResult]()(Ordering.by(score)),
    new PriorityQueue[ScoredResult]()(Ordering.by(score)),
    new PriorityQueue[ScoredResult]()(Ordering.by(score)),
    new PriorityQueue[ScoredResult]()(Ordering.by(score)),
    new PriorityQueue[ScoredResult]()(Ordering.by(score)),
    new PriorityQueue[ScoredResult]()(Ordering.by(score)),
    new PriorityQueue[ScoredResult]()(Ordering.by(score)),
    new PriorityQueue[ScoredResult]()(Ordering.by(score)),
    new PriorityQueue[ScoredResult]()(Ordering.by(score)),
    new PriorityQueue[ScoredResult]()(Ordering.by(score)),
    new PriorityQueue[ScoredResult]()(Ordering.by(score)),
    new PriorityQueue[ScoredResult]()(Ordering.by(score)),
    new PriorityQueue[ScoredResult]()(Ordering.by(score)),
    new PriorityQueue[ScoredResult]()(Ordering.by(score)),
    new PriorityQueue[ScoredResult]()(Ordering.by(score)),
    new PriorityQueue[ScoredResult]()(Ordering.by(score)),
    new PriorityQueue[ScoredResult]()(Ordering.by(score)),
    new PriorityQueue[ScoredResult]()(Ordering.by(score)),
    new PriorityQueue[ScoredResult]()(Ordering.by(score)),
    new PriorityQueue[ScoredResult]()(Ordering.by(score)),
    new PriorityQueue[ScoredResult]()(Ordering.by(score)),
    new PriorityQueue[ScoredResult]()(Ordering.by(score)),
    new PriorityQueue[ScoredResult]()(Ordering.by(score)),
    new PriorityQueue[ScoredResult]()(Ordering.by(score))
  )
  
  /**
   * Fills up to n, then a new result replaces the current lowest only if strictly higher, so on a
   * tie the earlier document stays; with n = 100 and head score 2.0, a 2.5 evicts it while a 2.0
   * is dropped.
   */
  private def add(heap: PriorityQueue[ScoredResult], res: ScoredResult) : Boolean = {
     if(heap.size < n) {
       heap += res
       true
     } else if(heap.head.score < res.score){
       heap.dequeue
       heap += res
       true
     } else false
  }
  
  // Return results
  def results = for(h <- heapList) yield h.toList.sortBy(res => -res.score)

}
