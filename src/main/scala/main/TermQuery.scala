package main
import ch.ethz.dal.tinyir.processing.StopWords
import ch.ethz.dal.tinyir.processing.Tokenizer

class TermQuery(query: String) {

  val qterms = StopWords.filter(Tokenizer.tokenize(query))

  // tf-idf score of a document: sum of logtf * idf over the query terms, 0 for a term it lacks
  def score(logtfs: Map[String, Double], idf: Map[String, Double]) : Double =
    qterms.map { t => logtfs.getOrElse(t, 0.0) * idf.getOrElse(t, 0.0) }.sum
}
