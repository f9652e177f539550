// Stand-in for the tinyir library (ETH Zurich), which no registry serves: only what ProjectAlerts uses.
package ch.ethz.dal.tinyir.util

class StopWatch {
  private var begin = 0L
  private var end = 0L
  def start(): Unit = { begin = System.nanoTime }
  def stop(): Unit = { end = System.nanoTime }
  // The time between start and stop, in seconds
  def stopped: String = ((end - begin) / 1e9) + " sec"
}
