// Stand-in for the tinyir library (ETH Zurich), which no registry serves: only what ProjectAlerts uses.
package ch.ethz.dal.tinyir.processing

object StopWords {
  val stopWords = Set("a", "an", "and", "are", "as", "at", "be", "by", "for", "from", "has", "have",
    "in", "is", "it", "its", "of", "on", "or", "that", "the", "their", "this", "to", "was", "were", "will", "with")
  def filter(tokens: Seq[String]): List[String] = tokens.filterNot(stopWords).toList
}
