// Stand-in for the tinyir library (ETH Zurich), which no registry serves: only what ProjectAlerts uses.
package ch.ethz.dal.tinyir.lectures

// The precision at each rank of ranked where a relevant document stands, in rank order
class PrecisionRecall[A](ranked: Seq[A], relevant: Set[A]) {
  val precs: List[Double] = ranked.zipWithIndex.filter(r => relevant(r._1)).zipWithIndex.toList.map {
    case ((_, rank), found) => (found + 1).toDouble / (rank + 1)
  }
}
