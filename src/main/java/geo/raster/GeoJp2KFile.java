package geo.raster;

/**
 * JPEG 2000 decoded through the jai-imageio JPEG 2000 plugin, georeferenced by its .j2w world
 * file; open, window and updateImage are TifGeoRefFile's.
 */
public class GeoJp2KFile extends TifGeoRefFile {

  public GeoJp2KFile(String fileName) {
    super(fileName);
  }

}
