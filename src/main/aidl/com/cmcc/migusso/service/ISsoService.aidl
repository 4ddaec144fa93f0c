package com.cmcc.migusso.service;

import com.cmcc.migusso.service.IPCCallback;

// The sign-in service that AuthnHelper binds: takes one command bundle and answers through the callback.
interface ISsoService {
    void callback(in Bundle bundle, IPCCallback callback);
}
