package io.appmetrica.analytics;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.Map;

/** Stand-in for AppMetrica's ad revenue record: holds its fields for the report. */
public final class AdRevenue {

	/**
	 * Only the joined text is kept, where AppMetrica's record holds each value in its own public
	 * field.
	 */
	private final StringBuilder text;

	private AdRevenue(StringBuilder text) {
		this.text = text;
	}

	public static Builder newBuilder(BigDecimal revenue, Currency currency) {
		return new Builder(revenue + " " + currency);
	}

	@Override
	public String toString() {
		return text.toString();
	}

	public static final class Builder {

		private final StringBuilder text;

		Builder(String amount) {
			text = new StringBuilder(amount);
		}

		/**
		 * Setting the same field twice appends it twice here, where AppMetrica's builder keeps the
		 * last value.
		 */
		private Builder with(String name, Object value) {
			text.append(' ').append(name).append('=').append(value);
			return this;
		}

		public Builder withAdNetwork(String network) {
			return with("network", network);
		}

		public Builder withAdPlacementId(String id) {
			return with("placementId", id);
		}

		public Builder withAdPlacementName(String name) {
			return with("placementName", name);
		}

		public Builder withAdType(AdType type) {
			return with("type", type);
		}

		public Builder withAdUnitId(String id) {
			return with("unitId", id);
		}

		public Builder withAdUnitName(String name) {
			return with("unitName", name);
		}

		public Builder withPrecision(String precision) {
			return with("precision", precision);
		}

		public Builder withPayload(Map<String, String> payload) {
			return with("payload", payload);
		}

		public AdRevenue build() {
			return new AdRevenue(text);
		}
	}
}
