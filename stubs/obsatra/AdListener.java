// Stand-in for the ad kit's AdListener: the app callbacks an ad screen ends with.
package obsatra;

public interface AdListener {
	void startMainApp();

	void ExisMainApp();
}
