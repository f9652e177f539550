// Stand-in for the tinyir library (ETH Zurich), which no registry serves: only what ProjectAlerts uses.
package ch.ethz.dal.tinyir.lectures
import scala.io.Source

// TREC relevance judgements, lines "topic 0 docid relevance": topic number to its relevant documents
class TipsterGroundTruth(path: String) {
  val judgements: Map[String, List[String]] = {
    val src = Source.fromFile(path)
    val lines = src.getLines.map(_.trim.split("\\s+")).filter(l => l.length == 4 && l(3).toInt > 0).toList
    src.close()
    lines.groupBy(_(0)).map { case (topic, ls) => (topic, ls.map(_(2))) }
  }
}
