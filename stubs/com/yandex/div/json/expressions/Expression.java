package com.yandex.div.json.expressions;

/** Stand-in for the div UI library's expression type. */
public interface Expression {
}
