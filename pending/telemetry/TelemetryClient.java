/*
 * Telemetry API client whose shared API router, named ClientTelemetry.API, is built once when the
 * class loads, from a new client builder and a service key; the constructor hands all its
 * arguments to ApiClient.
 */
package telemetry;

import android.content.Context;

import apikeys.ServiceKey;
import elnolor.ApiClient;
import elnolor.ApiOptions;
import elnolor.ClientSettings;
import elnolor.BookEventRouter;

public final class TelemetryClient extends ApiClient {
    public static final BookEventRouter API;

    static {
        ServiceKey serviceKey = new ServiceKey(15);
        TelemetryClientBuilder clientBuilder = new TelemetryClientBuilder(0);
        API = new BookEventRouter("ClientTelemetry.API", clientBuilder, serviceKey);
    }

    public TelemetryClient(Context context, BookEventRouter novelEventRouter, ApiOptions apiOptions, ClientSettings clientSettings) {
        super(context, novelEventRouter, apiOptions, clientSettings);
    }
}
