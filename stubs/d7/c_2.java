package d7;

/** Stand-in for the SCAR ad metadata of a placement. */
public class c_2 {

	private final String placementId;

	public c_2(String placementId) {
		this.placementId = placementId;
	}

	public String getPlacementId() {
		return placementId;
	}
}
