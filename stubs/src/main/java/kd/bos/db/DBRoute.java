/* Stand-in of the host platform's DBRoute: the name of a database route, such as "taxc". */
package kd.bos.db;

public final class DBRoute {
    private final String route;

    private DBRoute(String route) {
        this.route = route;
    }

    public static DBRoute of(String route) {
        return new DBRoute(route);
    }

    public String getRouteKey() {
        return route;
    }
}
