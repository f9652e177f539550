// Stand-in for the tinyir library (ETH Zurich), which no registry serves: only what ProjectAlerts uses.
package ch.ethz.dal.tinyir.io
import java.io.File
import java.util.zip.ZipFile
import scala.collection.JavaConverters._
import scala.io.Source
import ch.ethz.dal.tinyir.processing.Tokenizer

// One TIPSTER document: <DOC> <DOCNO> name </DOCNO> ... <TEXT> text </TEXT> </DOC>
class TipsterDoc(content: String) {
  private def inside(tag: String) =
    ("(?s)<" + tag + ">(.*?)</" + tag + ">").r.findAllMatchIn(content).map(_.group(1)).mkString(" ")
  val name = inside("DOCNO").trim
  val tokens = Tokenizer.tokenize(inside("TEXT"))
}

// Every document of every zip file in the folder path, zips in name order, one document an entry.
class TipsterStream(path: String) {
  def stream: Iterator[TipsterDoc] =
    new File(path).listFiles.filter(_.getName.endsWith(".zip")).sortBy(_.getName).iterator.flatMap { f =>
      val zip = new ZipFile(f)
      val docs = zip.entries.asScala.filterNot(_.isDirectory).map { e =>
        new TipsterDoc(Source.fromInputStream(zip.getInputStream(e), "ISO-8859-1").mkString)
      }.toList
      zip.close()
      docs
    }
}
