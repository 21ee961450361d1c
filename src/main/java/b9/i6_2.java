/*
 * Getters for an id, a duration Expression, further expressions, lists and an l9_2.
 */
package b9;

import com.yandex.div.json.expressions.Expression;

import java.util.List;

public interface i6_2 {
    l9_2 a();

    Expression b();

    Expression c();

    List d();

    List e();

    Expression f();

    Expression getDuration();

    String getId();
}
