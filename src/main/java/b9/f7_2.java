/*
 * Read-only contract for an element with an id, width, height, visibility, background and
 * extension lists, and many further Expression, List and typed getters; it declares no behavior of
 * its own.
 */
package b9;

import com.yandex.div.json.expressions.Expression;

import java.util.List;

public interface f7_2 {
    Expression a();

    qv b();

    List c();

    List d();

    Expression e();

    List f();

    fb_2 g();

    List getBackground();

    List getExtensions();

    cp getHeight();

    String getId();

    Expression getVisibility();

    cp getWidth();

    Expression h();

    List i();

    Expression j();

    Expression k();

    zc_2 l();

    g1_2 m();

    fb_2 n();

    List o();

    Expression p();

    xh q();

    List r();

    List s();

    bx t();

    List u();

    r6_2 v();

    List w();

    l7_2 x();

    r6_2 y();

    y7_2 z();
}
