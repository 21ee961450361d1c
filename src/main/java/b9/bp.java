/*
 * Getters for a JSONObject payload, URL and isEnabled div Expressions, plus further typed values.
 */
package b9;

import com.yandex.div.json.expressions.Expression;

import org.json.JSONObject;

public interface bp {
    m5_2 a();

    va_2 b();

    Expression c();

    String d();

    Expression e();

    Expression f();

    JSONObject getPayload();

    Expression getUrl();

    Expression isEnabled();
}
