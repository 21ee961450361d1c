/*
 * Mutable record of one store product, filled through setters after the no-argument constructor:
 * identity, price text and currency, display texts, image links, promo details, and numeric
 * timestamp, quantity, expiry and duration values. No setter validates its input.
 * PurchaseFormatter.formatPrice reads only price and currency from it, and clone copies each of
 * the twenty fields through its getter and setter.
 */
package app.purchase;

public class PurchaseItem {
    public PurchaseItem() {
    }

    private String productId;
	/**
	 * Raw price text as supplied; formatPrice keeps only its digits, spaces, commas and dots, and
	 * treats null or empty as no price.
	 */
	private String price;
	private String category;
	private String title;
	private String description;
	/**
	 * Two separate link fields declared together, copied independently by clone.
	 */
	private String imageUrl, thumbnailUrl;
	private long timestamp;
    /**
     * Primitive fields default to 0 until set, and clone copies them by value.
     */
    private int quantity;
	private String trialPeriod;
	private String iconUrl;
	private String badge;
	private String subtitle;
	private String discountText;
	private String discountPercent;
	private String promoPrice;
	private String promoCode;
	
	/**
	 * Appended after the cleaned price with one space; null or empty leaves the price without a
	 * suffix.
	 */
	private String currency;
	
	private long expiresAt;
	private long durationMillis;
	
	/**
	 * Builds the copy field by field instead of calling super.clone, and the class does not
	 * implement Cloneable; a field added to the class stays at its default in the copy unless a
	 * matching line is added here. String fields share references with the original, and since
	 * strings cannot change, a setter called on either item never affects the other.
	 */
	@Override
	public PurchaseItem clone() {
		PurchaseItem item = new PurchaseItem();
        item.setProductId(getProductId());
		item.setPrice(getPrice());
		item.setTitle(getTitle());
        item.setDescription(getDescription());
        item.setImageUrl(getImageUrl());
        item.setThumbnailUrl(getThumbnailUrl());
        item.setCategory(getCategory());
        item.setTimestamp(getTimestamp());
        item.setQuantity(getQuantity());
		item.setTrialPeriod(getTrialPeriod());
		item.setIconUrl(getIconUrl());
		item.setExpiresAt(getExpiresAt());
		item.setDurationMillis(getDurationMillis());
		item.setCurrency(getCurrency());

		item.setDiscountText(getDiscountText());
		item.setDiscountPercent(getDiscountPercent());
		item.setPromoPrice(getPromoPrice());
		item.setPromoCode(getPromoCode());
		item.setSubtitle(getSubtitle());
		item.setBadge(getBadge());
		return item;
	}

	public String getDescription() {
		return description;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public String getThumbnailUrl() {
		return thumbnailUrl;
	}

	public String getCategory() {
		return category;
	}

	public long getTimestamp() {
		return timestamp;
	}

    public int getQuantity() {
		return   quantity;
	}

	public String getTrialPeriod() {
		return trialPeriod;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public long getExpiresAt() {
		return expiresAt;
	}

	public String getPrice() {
		return price;
	}

	public long getDurationMillis() {
		return durationMillis;
	}

	public String getCurrency() {
		return currency;
	}

	public String getTitle() {
		return title;
	}

	public String getPromoCode() {
		return promoCode;
	}

	public String getProductId() {
		return productId;
	}

	public String getBadge() {
		return badge;
	}

	public String getDiscountText() {
		return discountText;
	}

	public String getDiscountPercent() {
		return discountPercent;
	}

	public String getPromoPrice() {
		return promoPrice;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public void setThumbnailUrl(String thumbnailUrl) {
		this.thumbnailUrl = thumbnailUrl;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

    public void setQuantity(int quantity) {
         this.quantity = quantity;
    }

	public void setTrialPeriod(String trialPeriod) {
		this.trialPeriod = trialPeriod;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public void setExpiresAt(long expiresAt) {
		this.expiresAt = expiresAt;
	}

	/**
	 * Stores the text as is; cleaning happens only when formatPrice reads it.
	 */
	public void setPrice(String price) {
		this.price = price;
	}

	public void setDurationMillis(long durationMillis) {
		this.durationMillis = durationMillis;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setPromoCode(String promoCode) {
		this.promoCode = promoCode;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public void setBadge(String badge) {
		this.badge = badge;
	}

	public void setDiscountText(String discountText) {
		this.discountText = discountText;
	}

	public void setDiscountPercent(String discountPercent) {
		this.discountPercent = discountPercent;
	}

	public void setPromoPrice(String promoPrice) {
		this.promoPrice = promoPrice;
	}
}
