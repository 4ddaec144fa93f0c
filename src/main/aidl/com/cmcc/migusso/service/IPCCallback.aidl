package com.cmcc.migusso.service;

// The reply channel of the sign-in service: each command's result bundle comes back through it.
interface IPCCallback {
    void callback(in Bundle bundle);
}
