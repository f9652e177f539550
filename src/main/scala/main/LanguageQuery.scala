package main
import ch.ethz.dal.tinyir.processing.StopWords
import ch.ethz.dal.tinyir.processing.Tokenizer

class LanguageQuery(query: String) {

  val qterms = StopWords.filter(Tokenizer.tokenize(query))

  // Log query likelihood: sum of log(maxlike + smooth) over the query terms; a term the whole
  // collection lacks (both 0) is passed over
  def score(maxs: Map[String, Double], smooths: Map[String, Double]) : Double =
    qterms.map { t => maxs.getOrElse(t, 0.0) + smooths.getOrElse(t, 0.0) }.filter(_ > 0).map(math.log).sum
}
