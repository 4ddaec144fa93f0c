/*
 * Callback for a login outcome: success, a server-reported error with its result info, or a failed
 * request with its exception.
 */
package com.obletec.cmlearning.ui.login;

import com.obletec.cmlearning.bean.Result;
import com.squareup.okhttp.Request;

import java.io.IOException;

public interface LoginListener {
    public void onResult();
    
    public void onResultError(Result.ResultInfo resultInfo);
    
    public void onFailure(Request request, IOException e) ;
}
