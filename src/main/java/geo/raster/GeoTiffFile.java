package geo.raster;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.plugins.tiff.GeoTIFFTagSet;
import javax.imageio.plugins.tiff.TIFFDirectory;
import javax.imageio.plugins.tiff.TIFFField;
import javax.imageio.stream.FileImageInputStream;
import javax.imageio.stream.ImageInputStream;

/**
 * GeoTIFF georeferenced by its ModelPixelScale and ModelTiepoint tags, with no rotation. window
 * and updateImage are TifGeoRefFile's.
 */
public class GeoTiffFile extends TifGeoRefFile {

  public GeoTiffFile(String fileName) {
    super(fileName);
  }

  /**
   * Throws IOException when the image can't be read or has no GeoTIFF tags.
   */
  public GeoRasterFile open() throws IOException {
    System.out.println("GeoTiffFile.open()");
    // Another TIFF plugin may be registered too: take the JDK's, whose metadata TIFFDirectory reads.
    ImageReader reader = null;
    // Every reader is checked and the last JDK one is kept, so registration order doesn't matter.
    for (Iterator<ImageReader> it = ImageIO.getImageReadersByFormatName("tiff"); it.hasNext(); ) {
      ImageReader r = it.next();
      if ("javax_imageio_tiff_image_1.0".equals(r.getOriginatingProvider().getNativeImageMetadataFormatName()))
        reader = r;
    }
    try (ImageInputStream in = new FileImageInputStream(new File(fileName))) {
      reader.setInput(in);
      BufferedImage image = reader.read(0);
      TIFFDirectory dir = TIFFDirectory.createFromMetadata(reader.getImageMetadata(0));
      TIFFField scale = dir.getTIFFField(GeoTIFFTagSet.TAG_MODEL_PIXEL_SCALE);
      TIFFField tiepoint = dir.getTIFFField(GeoTIFFTagSet.TAG_MODEL_TIE_POINT);
      // This check comes before any field is set, so a TIFF without these tags leaves the geometry
      // as it was.
      if (scale == null || tiepoint == null)
        throw new IOException("No ModelPixelScale or ModelTiepoint tag in " + fileName);
      img = image;
      width = image.getWidth();
      height = image.getHeight();
      numBands = image.getRaster().getNumBands();
      // scale: scaleX, scaleY, scaleZ; tiepoint: I, J, K, X, Y, Z
      cellIncrementX = scale.getAsDouble(0);
      // GeoTIFF's Y scale is positive although rows run down, hence the sign: scale 10 gives -10.
      cellIncrementY = -scale.getAsDouble(1);
      originX = tiepoint.getAsDouble(3) - tiepoint.getAsDouble(0) * scale.getAsDouble(0);
      originY = tiepoint.getAsDouble(4) + tiepoint.getAsDouble(1) * scale.getAsDouble(1);
    }
    finally {
      // Disposing in finally frees the reader even when read or the tag check throws.
      reader.dispose();
    }
    computeExtent();
    return this;
  }

}
