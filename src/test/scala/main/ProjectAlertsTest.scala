/*
 * Checks the retrieval program end to end and its scoring helpers. Each full run captures what
 * ProjectAlerts.main prints for one model over stubs/data, and checkRun asserts the same
 * evaluation and ranking lines for both models.
 */
package main
import java.io.ByteArrayOutputStream
import org.junit.Assert._
import org.junit.Test

class ProjectAlertsTest {

  def run(model: String): List[String] = {
    val out = new ByteArrayOutputStream()
    // Console.withOut captures only lines printed through Scala's Console while main runs.
    Console.withOut(out) { ProjectAlerts.main(Array(model, "stubs/data")) }
    out.toString("UTF-8").split("\n").toList
  }

  def checkRun(lines: List[String]) = {
    assertEquals(2, lines.count(_.startsWith("Stopped time: ")))
    assertTrue(lines.contains("Query 52 AP: 1.0")) // both relevant documents ranked first
    assertTrue(lines.contains("Query 53 AP: 0.5")) // a look-alike judged not relevant ranked first
    assertTrue(lines.contains("Query 70 AP: 0.0")) // its relevant document is not in the collection
    assertEquals(40, lines.count(_.matches("Query \\d+ AP: .*")))
    assertTrue(lines.contains("MAP: 0.9625"))
    for (topic <- 91 to 100) {
      val ranked = lines.filter(_.startsWith(topic + " "))
      assertEquals(55, ranked.length)
      assertTrue(ranked.head.startsWith(topic + " 1 AP880212-%04d ".format(topic)))
      // Field 3 of a ranked line "topic rank docid score" is the score, so sorting descending must
      // leave the list unchanged.
      val scores = ranked.map(_.split(" ")(3).toDouble)
      assertEquals(scores.sortBy(-_), scores)
    }
  }

  @Test def termMatchingRun(): Unit = checkRun(run("0"))

  @Test def languageModelRun(): Unit = checkRun(run("1"))

  @Test def idfAndLogtf(): Unit = {
    // 6.644 is log2(1000 / 10), and 0.585 is log2(1 + 2/4) for "a", which is two of four tokens.
    assertEquals(6.644, ProjectAlerts.idf(Map("x" -> 10), 1000)("x"), 0.001)
    val alerts = new ProjectAlerts(List.fill(50)("apple"), 100, 0)
    assertEquals(0.585, alerts.logtf(List("a", "a", "b", "c"))("a"), 0.001)
  }

  @Test def heapsKeepTheBestAndTheEarlierOnATie(): Unit = {
    val alerts = new ProjectAlerts(List.fill(50)("apple"), 2, 0)
    val idf = Map("apple" -> 1.0)
    for ((title, doc) <- List("d1" -> List("apple"), "d2" -> List("apple", "pear"), "d3" -> List("apple"),
                              "d4" -> List("pear"), "d5" -> List("apple")))
      // d2 holds apple in only half its tokens, d4 has none, and d5 ties d1 and d3 but comes last.
      alerts.processTerm(title, doc, idf)
    for (r <- alerts.results) assertEquals(Set("d1", "d3"), r.map(_.title).toSet)
  }

  @Test def maxlikeAndSmoothMixByLambda(): Unit = {
    val alerts = new ProjectAlerts(List.fill(50)("apple"), 100, 1)
    alerts.lambda = 0.2
    // 0.2 is 0.8 × 1/4, and 0.04 is 0.2 × 2/10.
    assertEquals(0.2, alerts.maxlike(Map("a" -> 1, "b" -> 3))("a"), 1e-9)
    assertEquals(0.04, alerts.smooth(Map("a" -> 2), 10)("a"), 1e-9)
  }

  /**
   * For the term query, 0.5 × 2 + 1 × 3 = 4.
   */
  @Test def queriesScoreTheirTermsAndPassOverUnseenOnes(): Unit = {
    // "the" is a stop word, "recipe" and "zebra" are unseen
    assertEquals(4.0, new TermQuery("The Apple-Pie recipe").score(Map("apple" -> 0.5, "pie" -> 1.0), Map("apple" -> 2.0, "pie" -> 3.0)), 1e-9)
    // Apple gives 0.1 + 0.1 and pie gives 0 + 0.1, while zebra sums to 0 and is skipped.
    assertEquals(math.log(0.2) + math.log(0.1),
      new LanguageQuery("Apple pie zebra").score(Map("apple" -> 0.1), Map("apple" -> 0.1, "pie" -> 0.1)), 1e-9)
  }
}
