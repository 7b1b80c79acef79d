/*
 * Wraps a RouteVO in a single immutable event so a route can be handed to subscribers.
 */
package de.belrivik.reddot.droid.eventbus;

import de.belrivik.reddot.droid.data.vo.map.RouteVO;

public class EventMap {
	public static class Route {
		public final RouteVO routeVO;

		public Route(RouteVO routeVO) {
			this.routeVO = routeVO;
		}

		@Override
		public String toString() {
			return "Route{" +
					"\n   routeVO=" + routeVO +
					"\n}" +
					"\n";
		}
	}
}
