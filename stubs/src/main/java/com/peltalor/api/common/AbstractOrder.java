// Stand-in for the trading server's class (the server API is not in the repo).
package com.peltalor.api.common;

import com.peltalor.api.Order;

/** Base of the session's order objects: every order the order manager hands out is one. */
public abstract class AbstractOrder implements Order {
}
