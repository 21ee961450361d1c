/*
 * Turns raw store price text into a display string and sorts product ids into coin packs, lifetime
 * and subscription groups. formatPrice filters the price, trims a trailing zero-cents part and
 * appends the currency through appendSuffix, reusing the caller's StringBuffer as scratch space,
 * so its earlier contents are lost.
 */
package app.purchase;

/**
 * Форматирование отображения цены
 */
public abstract class PurchaseFormatter {

    /**
     * A null or empty suffix returns value as is; otherwise sb is cleared and rebuilt as value,
     * separator, suffix, e.g. "1,299" and "USD" give "1,299 USD".
     */
    private static String appendSuffix(String value, String suffix, String separator, StringBuffer sb) {
        if (suffix != null && suffix.length()>0) {
            // Добавляем суффикс через разделитель, если он задан
            sb.setLength(0);
            sb.append(value);
            sb.append(separator);
            sb.append(suffix);
            value = sb.toString();
        }
        return value;
    }

    /**
     * Форматирует цену и добавляет к ней валюту
     *
     * @param item - элемент покупки
     * @param sb   - буфер для сборки строки
     * @return Цену или пустую строку
     */
    public static String formatPrice(PurchaseItem item, StringBuffer sb) {
        if (item == null || sb == null)
            return "";

        String value = item.getPrice();
        if (value == null || value.length()==0)
            return "";

        String currency = item.getCurrency();

        // Заменяем неразрывные пробелы обычными
        String v = value.replaceAll("\u00A0", " ");

        // Оставляем только цифры, пробелы, запятые и точки
        sb.setLength(0);
        // Example: "US$ 1,299.00" keeps "1,299.00" after filtering and trimming.
        for (int i = 0; i < v.length(); i++) {
            Character c = v.charAt(i);
            if (Character.isDigit(c) || c.equals(' ') || c.equals(',') || c.equals('.')) {
                sb.append(c);
            }
        }
        value = sb.toString().trim();

        // Если в конце ,00 или .00, отбрасываем их

        int fi = value.lastIndexOf(",00");
        // Only a ",00" or ".00" that ends the string and is not the whole string is cut: "1
        // 299,00" becomes "1 299", while "12,005" and ",00" stay unchanged.
        if (fi > 0 && fi == value.length() - 3) {
            return appendSuffix( value.substring(0, fi), currency, " ", sb );
        }
        fi = value.lastIndexOf(".00");
        if (fi > 0 && fi == value.length() - 3) {
            return appendSuffix( value.substring(0, fi), currency, " ", sb );
        }
        return appendSuffix(value, currency, " ", sb);
    }

    /**
     * Unknown ids and null give 0, including piggy_bank, which isCoinPack still counts as a coin
     * pack.
     */
    public static int coinsForSku(String sku) {
        if (sku == null) {
            return 0;
        }
        switch (sku) {
            case "coins100": return 100;
            case "coins250": return 250;
            case "coins750": return 750;
            case "coins10000": return 10000;
            case "coins50": return 50;
            default: return 0;
        }
    }

    /**
     * Exact, case-sensitive id match; null and unknown ids give false, as in isLifetime and
     * isSubscription.
     */
    public static boolean isCoinPack(String sku) {
        if (sku == null) {
            return false;
        }
        switch (sku) {
            case "piggy_bank":
            case "coins100":
            case "coins250":
            case "coins750":
            case "coins10000":
            case "coins50":
                return true;
            default:
                return false;
        }
    }

    public static boolean isLifetime(String sku) {
        if (sku == null) {
            return false;
        }
        switch (sku) {
            case "life_time":
                return true;
            default:
                return false;
        }
    }

    public static boolean isSubscription(String sku) {
        if (sku == null) {
            return false;
        }
        switch (sku) {
            case "vip_half_year":
            case "vip_monthly":
            case "premium_subscr":
            case "premium_year_notrial":
            case "vip_weekly":
                return true;
            default:
                return false;
        }
    }
}
