package geo.raster;

import static geo.raster.GeoRasterFileTest.assertWindowOfPart;
import static geo.raster.GeoRasterFileTest.testImage;
import static geo.raster.GeoRasterFileTest.writeWorldFile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.awt.geom.Rectangle2D;
import java.io.File;
import java.io.IOException;
import javax.imageio.ImageIO;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Through the ECW SDK stand-in in stubs/: a PNG saved as .ecw, with its .eww. */
public class EcwFileTest {

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  private String writeEcw() throws IOException {
    ImageIO.write(testImage(5, 5), "png", tmp.newFile("map.ecw"));
    writeWorldFile(tmp.newFile("map.eww"), 10, 0, 0, -10, 1000, 5000);
    return tmp.getRoot() + File.separator + "map.ecw";
  }

  @Test
  public void opensAndWindowsAnEcw() throws IOException {
    GeoRasterFile ecw = GeoRasterFile.createFile(writeEcw()).open();
    assertEquals(5, ecw.getWidth());
    assertEquals(5, ecw.getHeight());
    assertEquals(3, ecw.getNumBands());
    assertEquals(-10, ecw.getCellIncrementY(), 0);
    assertWindowOfPart(ecw);
  }

  @Test
  public void opensTheNamedFileOnABlankObject() throws IOException {
    assertEquals(new Rectangle2D.Double(1000, 4960, 40, 40), new EcwFile().open(writeEcw()).getExtent());
  }

  @Test
  public void missingEcwLeavesExtentNull() throws IOException {
    GeoRasterFile ecw = GeoRasterFile.createFile(tmp.getRoot() + File.separator + "none.ecw");
    assertSame(ecw, ecw.open());
    assertNull(ecw.getExtent());
  }

}
