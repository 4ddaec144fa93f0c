package com.obletec.cmlearning.presenter;

import android.os.Handler;

import com.obletec.cmlearning.bean.Notice;
import com.obletec.cmlearning.bean.NotificationInfo;
import com.obletec.cmlearning.db.CMSqliteManager;
import com.obletec.cmlearning.event.UnreadNotificationEvent;
import com.obletec.cmlearning.request.CMCallback;
import com.obletec.cmlearning.request.CMRequestManager;
import com.obletec.cmlearning.request.UserManager;
import com.obletec.cmlearning.util.GsonUtil;
import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.Request;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * Holds one shared paging position, so all callers of getNotificationList move through the same
 * pages.
 */
public class NotificationPresenter {
    public static NotificationPresenter getPresenter() {
        return SingletonHolder.instance;
    }

    /**
     * The holder class creates the instance on first use of getPresenter, and class loading makes
     * that thread-safe.
     */
    private static class SingletonHolder {
        static final NotificationPresenter instance = new NotificationPresenter();
    }

    int page = 1;
    int count = 10;

    /**
     * Created on the thread that first calls getPresenter; all callbacks are posted to that
     * thread's looper.
     */
    Handler handler = new Handler();

    /**
     * Call before loading the list from the start; otherwise the next request continues from the
     * last page.
     */
    public void reset() {
        page = 1;
    }

    public void getNotificationList(final GetNotificationCallback loadCallback) {
        // page is incremented when the request is sent, not when it succeeds, so a failed request
        // still skips a page.
        CMRequestManager.getNotificationList(page++, count, new CMCallback() {
            @Override
            public void onResponse(String strResult) {
                try {
                    Type type = new TypeToken<Data>(){}.getType();
                    final Data data = (Data) GsonUtil.fromJson(strResult, type);

                    if (data.resultInfo.isResultOK()) {
                        // A missing result is reported as an empty list that is fully loaded.
                        if (data.result == null) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    loadCallback.onResult(new ArrayList<NotificationInfo>(), true);
                                }
                            });
                        } else {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // page has already moved past the page just loaded, so page -
                                    // 1 is the pages fetched so far; with count 10, after page 3
                                    // that is 30, and the list is done once 30 reaches totalCount.
                                    loadCallback.onResult(data.result.list, (page - 1) * count >= data.result.totalCount);
                                }
                            });
                        }
                    } else {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                loadCallback.onAPIError(data.resultInfo);
                            }
                        });
                    }
                } catch (Exception e) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            loadCallback.onError();
                        }
                    });
                }
            }

            @Override
            public void onFailure(Request request, IOException e) {
                super.onFailure(request, e);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        loadCallback.onError();
                    }
                });
            }
        });
    }

    /**
     * Fire and forget: the reply is ignored and no result reaches the caller.
     */
    public void setNotificationOpen(long notificationId) {
        CMRequestManager.setNotificationOpen(notificationId, new CMCallback() {
            @Override
            public void onResponse(String strResult) {}
        });
    }

    public interface GetNotificationCallback {
        public void onResult(List<NotificationInfo> notificationInfoList, boolean allLoaded);
        public void onAPIError(com.obletec.cmlearning.bean.Result.ResultInfo resultInfo);
        public void onError();
    }

    /**
     * Shape of the list reply as read by Gson; field names must match the JSON keys.
     */
    class Data {
        com.obletec.cmlearning.bean.Result.ResultInfo resultInfo;
        Result result;

        class Result {
            List<NotificationInfo> list;
            int totalCount;
        }
    }

    public void setNotificationRead(final List<Long> ids, final CommonOperateCallback callback) {
        // An empty list sends no request and never calls back.
        if (ids.size() > 0) {
            // Ids are joined with commas; for 3, 7, 9 the string is "3,7,9".
            String idStr = String.valueOf(ids.get(0));
            for (int i = 1; i < ids.size(); i ++) {
                idStr += ("," + String.valueOf(ids.get(i)));
            }

            CMRequestManager.setNotificationRead(UserManager.getInstance().getUser().getUserId(), idStr, new CMCallback() {
                @Override
                public void onResponse(String strResult) {
                    try {
                        Type type = new TypeToken<com.obletec.cmlearning.bean.Result>(){}.getType();
                        final com.obletec.cmlearning.bean.Result resultInfo = (com.obletec.cmlearning.bean.Result) GsonUtil.fromJson(strResult, type);

                        if (resultInfo.getResultInfo().isResultOK()) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onResult(ids);
                                    // The unread badge is refreshed only after the server confirms
                                    // the change.
                                    getNotificationUnreadCount();
                                }
                            });
                        } else {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onAPIError(resultInfo.getResultInfo());
                                }
                            });
                        }
                    } catch (Exception e) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onError();
                            }
                        });
                    }
                }
            });
        }
    }

    public void setAllNotificaionRead(final CommonOperateCallback callback) {
        CMRequestManager.setAllNotificationRead(new CMCallback() {
            @Override
            public void onResponse(String strResult) {
                try {
                    Type type = new TypeToken<com.obletec.cmlearning.bean.Result>(){}.getType();
                    final com.obletec.cmlearning.bean.Result resultInfo = (com.obletec.cmlearning.bean.Result) GsonUtil.fromJson(strResult, type);

                    if (resultInfo.getResultInfo().isResultOK()) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // An empty list is passed because no single ids were given; the
                                // unread count is not refreshed here.
                                callback.onResult(new ArrayList<Long>());
                            }
                        });
                    } else {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onAPIError(resultInfo.getResultInfo());
                            }
                        });
                    }
                } catch (Exception e) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onError();
                        }
                    });
                }

            }
        });
    }

    public void startGetNotificationUnreadTimer() {
        // A new Timer is made on each call, so calling this twice runs the polling twice.
        Timer timer = new Timer();
        // Runs at once and then every 5 minutes (300000 ms) on the timer thread, not the handler
        // thread.
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                getNotificationUnreadCount();
                getTopicMessage();
            }
        }, 0, 5 * 60 * 1000);
    }

    private void getTopicMessage() {
        if (UserManager.getInstance().isLogin()) {
            CMRequestManager.getMailboxList(new CMRequestManager.MailboxListCallback() {
                @Override
                public void onResult(List<Notice<?>> notices) {
                    // Received notices are stored locally before the server copy is cleared, so
                    // they are counted as unread even after they leave the mailbox.
                    if (notices.size() > 0) {
                        CMSqliteManager.getInstance().insertNotices(notices);
                        CMRequestManager.clearNotice();

                        if (notices.size() > 0) {
                            // Event code 1002 carries the number of new notices just received.
                            UnreadNotificationEvent event = new UnreadNotificationEvent(1002,
                                    notices.size());
                            EventBus.getDefault().post(event);
                        }
                    }
                }

                @Override
                public void onResultError(com.obletec.cmlearning.bean.Result.ResultInfo resultInfo) {

                }
            });
        }
    }

    public void getNotificationUnreadCount() {
        if (UserManager.getInstance().isLogin()) {
            CMRequestManager.getNotificationUnreadCount(new CMCallback() {
                @Override
                public void onResponse(String strResult) {
                    try {
                        JSONObject object = new JSONObject(strResult);
                        JSONObject result = object.getJSONObject("result");
                        // The unread count is read from the "id" field of result.
                        int unreadCount = result.getInt("id");
                        // Locally stored unread notices are added, so the total covers both server
                        // notifications and mailbox notices.
                        unreadCount += CMSqliteManager.getInstance().getUnreadNoticesCount();
                        // Event code 1000 carries the combined unread total and is posted from the
                        // network callback's thread, not the handler.
                        UnreadNotificationEvent event = new UnreadNotificationEvent(1000,
                                unreadCount);
                        EventBus.getDefault().post(event);
                    } catch (Exception e) {

                    }
                }
            });
        }
    }

    public void deleteNotification(final List<Long> ids, final CommonOperateCallback callback) {
        // As with marking read, an empty list sends nothing and never calls back.
        if (ids.size() > 0) {
            String idStr = String.valueOf(ids.get(0));
            for (int i = 1; i < ids.size(); i ++) {
                idStr += ("," + String.valueOf(ids.get(i)));
            }

            CMRequestManager.deleteNotification(idStr, new CMCallback() {
                @Override
                public void onResponse(String strResult) {
                    try {
                        Type type = new TypeToken<com.obletec.cmlearning.bean.Result>(){}.getType();
                        final com.obletec.cmlearning.bean.Result resultInfo = (com.obletec.cmlearning.bean.Result) GsonUtil.fromJson(strResult, type);

                        if (resultInfo.getResultInfo().isResultOK()) {
                            // Here the unread refresh starts before the callback is posted, on the
                            // network callback's thread.
                            getNotificationUnreadCount();
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onResult(ids);
                                }
                            });
                        } else {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onAPIError(resultInfo.getResultInfo());
                                }
                            });
                        }
                    } catch (Exception e) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onError();
                            }
                        });
                    }
                }
            });
        }
    }

    public interface CommonOperateCallback {
        void onResult(List<Long> idList);
        void onAPIError(com.obletec.cmlearning.bean.Result.ResultInfo resultInfo);
        void onError();
    }
}
