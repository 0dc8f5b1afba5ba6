/*
 * Binder-based client for the client telemetry service. It names the service by its descriptor and
 * start action, wraps the returned binder in a TelemetryServiceProxy, and declares its required
 * features, its minimum APK version and that it needs a Play account. The options object is
 * stored, but nothing from it goes into the bundle sent to the service.
 */
package telemetry;

import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

import billing.BillingBuilder;

import connection.ConnectionListener;

import featurelists.FeatureLists;

import features.ApiFeature;

import services.ClientOptions;
import services.ServiceClient;

public final class TelemetryServiceClient extends ServiceClient {
    public final ClientOptions options;

    public TelemetryServiceClient(Context context, Looper looper, BillingBuilder billingBuilder, ClientOptions options, ConnectionListener connectionListener, ConnectionListener failureListener) {
        super(context, looper, 270, billingBuilder, connectionListener, failureListener);
        this.options = options;
    }

    @Override
    public final IInterface createServiceInterface(IBinder iBinder) {
        if (iBinder == null) {
            return null;
        }
        // A proxy that already lives in this process is reused; any other binder is wrapped in a
        // new proxy under the same descriptor.
        IInterface queryLocalInterface = iBinder.queryLocalInterface("com.google.android.gms.common.internal.service.IClientTelemetryService");
        return queryLocalInterface instanceof TelemetryServiceProxy ? (TelemetryServiceProxy) queryLocalInterface : new TelemetryServiceProxy(iBinder, "com.google.android.gms.common.internal.service.IClientTelemetryService", 1);
    }

    @Override
    public final ApiFeature[] getRequiredFeatures() {
        return FeatureLists.telemetry;
    }

    @Override
    public final Bundle createServiceBundle() {
        // Throws NullPointerException if options is null; the bundle itself is always empty.
        this.options.getClass();
        return new Bundle();
    }

    @Override
    public final int getMinimumApkVersion() {
        return 203400000;
    }

    @Override
    public final String getServiceDescriptor() {
        return "com.google.android.gms.common.internal.service.IClientTelemetryService";
    }

    @Override
    public final String getStartServiceAction() {
        return "com.google.android.gms.common.telemetry.service.START";
    }

    @Override
    public final boolean requiresGooglePlayAccount() {
        return true;
    }
}
