/*
 * Wraps a Service in a Binder so that a client in the same process that receives it can call the
 * service directly.
 */
package com.cyroto.bestislamicringtones;

import android.app.Service;
import android.os.Binder;

/**
 * Hands a bound client the service object itself; the app binds only to its own services.
 */
public class ServiceBinder extends Binder {
    private final Service service;

    public ServiceBinder(Service service) {
        this.service = service;
    }

    public Service getService() {
        return service;
    }
}
