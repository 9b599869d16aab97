/*
 * Part of the backend stand-in (the app's API server can't be had). One class per area of the API (AccountApi,
 * ...) adds its routes here; StandInServer.registerAreas() creates each area with one line.
 */
package standin;

public interface Area {
    /** Adds this area's routes, e.g. server.on("api_user/code", this::code). */
    void register(StandInServer server);

    /** Answers one request with the reply body (JSON for the api_* paths). */
    interface Route {
        String answer(Exchange ex) throws Exception;
    }
}
