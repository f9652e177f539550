// Stand-in for the tinyir library (ETH Zurich), which no registry serves: only what ProjectAlerts uses.
package ch.ethz.dal.tinyir.processing

object Tokenizer {
  // Lower-cased words, split at every character that is not a letter or a digit.
  def tokenize(text: String): List[String] =
    text.toLowerCase.split("[^\\p{L}\\p{N}]+").filter(_.nonEmpty).toList
}
