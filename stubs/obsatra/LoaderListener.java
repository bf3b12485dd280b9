// Stand-in for the ad kit's panel listener; the stand-in panel never calls back, so it is empty.
package obsatra;

public interface LoaderListener {
}
