/*
 * Builds and sends the app's content requests: home and listen data, rankings, recommendations,
 * video, album, book, radio and article lists and details, search, rewards, playlist changes and
 * FM. Each method gets RequestParams for its endpoint path from the inherited buildParams and adds
 * form body parameters. It then hands them with the typed ResultCallback to send and returns the
 * resulting Callback.Cancelable. Numbers become text via String.valueOf, and three methods leave a
 * parameter out when given -1 or an empty string. The class has no fields, so calls do not share
 * state.
 */
package com.talviren.httplib.own.request;

import android.text.TextUtils;

import com.talviren.httplib.http.ResultCallback;
import com.talviren.httplib.http.core.BaseRequest;
import com.talviren.httplib.http.core.BaseResponse;
import com.talviren.httplib.own.response.AlbumInfoResponse;
import com.talviren.httplib.own.response.AllAlbumListResponse;
import com.talviren.httplib.own.response.AllAudioListResponse;
import com.talviren.httplib.own.response.AllCoupListResponse;
import com.talviren.httplib.own.response.AllRadioListResponse;
import com.talviren.httplib.own.response.AllVideoListResponse;
import com.talviren.httplib.own.response.ArticleInfoResponse;
import com.talviren.httplib.own.response.AudioInfoResponse;
import com.talviren.httplib.own.response.FmInfoResponse;
import com.talviren.httplib.own.response.HomeDataResponse;
import com.talviren.httplib.own.response.HotSearchListResponse;
import com.talviren.httplib.own.response.ListenDataResponse;
import com.talviren.httplib.own.response.PayWifeListResponse;
import com.talviren.httplib.own.response.RadioInfoResponse;
import com.talviren.httplib.own.response.RankClassfyListResponse;
import com.talviren.httplib.own.response.RankListResponse;
import com.talviren.httplib.own.response.RecommendListResponse;
import com.talviren.httplib.own.response.RecordListResponse;
import com.talviren.httplib.own.response.SearchResponse;
import com.talviren.httplib.own.response.UserMusicListResponse;
import com.talviren.httplib.own.response.VideoInfoResponse;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;

/**
 * *****************************************************************************
 * Package: com.talviren.httplib.own.request
 * Class: ContentRequest
 * Description:
 * 内容请求
 * <p>
 * *****************************************************************************
 */
public class ContentRequest extends BaseRequest {
    /**
     * 获听数据
     *
     * @param callback
     */
    public Callback.Cancelable fetchListenData(ResultCallback<ListenDataResponse> callback) {
        // This is the only call here without a token, so the request carries nothing beyond what
        // buildParams sets up.
        RequestParams params = buildParams("/app/index/listen");
        return send(params, callback);
    }

    /**
     * 获取排行分类列表
     *
     * @param token
     * @param id
     * @param start
     * @param limit
     * @param callback
     */
    public Callback.Cancelable fetchRankClassifyList(String token, int id, int start, int limit, ResultCallback<RankClassfyListResponse> callback) {
        RequestParams params = buildParams("/app/index/top");
        // The token is added with no check here; searchContent is the only method in this class
        // that skips an empty token.
        params.addBodyParameter("token", token);
        // An id of -1 leaves the id key out entirely, while any other value, including 0, is sent;
        // for example, 7 goes out as id=7.
        if (id != -1) {
            params.addBodyParameter("id", String.valueOf(id));
        }

        // start and limit pass through unchanged as text; for example, start 20 and limit 10 are
        // sent as the strings 20 and 10.
        params.addBodyParameter("start", String.valueOf(start));
        params.addBodyParameter("limit", String.valueOf(limit));
        return send(params, callback);
    }

    /**
     * 获取推荐内容列表
     *
     * @param token
     * @param start
     * @param limit
     * @param callback
     */
    public Callback.Cancelable fetchRecommendList(String token, int start, int limit, ResultCallback<RecommendListResponse> callback) {
        // Uses the same paging pair as the rank list but has no optional id.
        RequestParams params = buildParams("/app/index/recommend");
        params.addBodyParameter("token", token);
        params.addBodyParameter("start", String.valueOf(start));
        params.addBodyParameter("limit", String.valueOf(limit));

        return send(params, callback);
    }

    /**
     * 加载视频列表
     *
     * @param token
     * @param start
     * @param limit
     * @param type
     * @param callback
     */
    public Callback.Cancelable fetchVideoList(String token, int start, int limit, String type, ResultCallback<AllVideoListResponse> callback) {
        // type is added with no null or empty check, unlike content in fetchAlbumList.
        RequestParams params = buildParams("/app/video/list");
        params.addBodyParameter("token", token);
        params.addBodyParameter("start", String.valueOf(start));
        params.addBodyParameter("limit", String.valueOf(limit));
        params.addBodyParameter("type", type);
        return send(params, callback);
    }

    /**
     * 加载专辑列表
     *
     * @param token
     * @param start
     * @param limit
     * @param type
     * @param content
     * @param id
     * @param callback
     */
    public Callback.Cancelable fetchAlbumList(String token, int start, int limit, String type, String content, int id, ResultCallback<AllAlbumListResponse> callback) {
        RequestParams params = buildParams("/app/album/list");
        params.addBodyParameter("token", token);
        params.addBodyParameter("start", String.valueOf(start));
        params.addBodyParameter("limit", String.valueOf(limit));
        params.addBodyParameter("type", type);
        // content is sent only when it is non-null and non-empty, so a blank filter is absent from
        // the request rather than sent as an empty value.
        if (content != null && !TextUtils.isEmpty(content)) {
            params.addBodyParameter("content", content);
        }
        // As in fetchRankClassifyList, an id of -1 means no id key is sent.
        if (id != -1) {
            params.addBodyParameter("id", String.valueOf(id));
        }
        return send(params, callback);
    }

    /**
     * 文章详情
     *
     * @param token
     * @param articleId
     * @param callback
     */
    public Callback.Cancelable fetchArticleDetail(String token, int articleId, ResultCallback<ArticleInfoResponse> callback) {
        // Each detail call names its id key after its content type: articleId here, and albumId,
        // videoId, bookId and radioId in the matching calls below.
        RequestParams params = buildParams("/app/article/detail");
        params.addBodyParameter("token", token);
        params.addBodyParameter("articleId", String.valueOf(articleId));
        return send(params, callback);
    }

    /**
     * 支付打赏
     *
     * @param token
     * @param id
     * @param type
     * @param price
     * @param callback
     */
    public Callback.Cancelable payReward(String token, int id, String type, double price, ResultCallback<BaseResponse> callback) {
        // The callback is typed to the plain BaseResponse rather than a dedicated response class,
        // as in addToPlaylist and removeFromPlaylist.
        RequestParams params = buildParams("/app/reward/pay");
        params.addBodyParameter("token", token);
        params.addBodyParameter("id", String.valueOf(id));
        params.addBodyParameter("type", type);
        // price is a double turned into text by Double.toString, so 9.9 is sent as 9.9 and a whole
        // amount of 10 as 10.0. Very small or very large amounts switch to exponent form; for
        // example, 0.0001 becomes 1.0E-4.
        params.addBodyParameter("price", String.valueOf(price));
        return send(params, callback);
    }

    /**
     * 获取打赏记录列表
     *
     * @param token
     * @param id
     * @param type
     * @param start
     * @param limit
     * @param callback
     */
    public Callback.Cancelable fetchRewardList(String token, int id,
                                               String type,
                                               int start,
                                               int limit,
                                               ResultCallback<RecordListResponse> callback) {
        // Unlike in the rank and album lists, id here is always sent, even when it is -1.
        RequestParams params = buildParams("/app/reward/list");
        params.addBodyParameter("token", token);
        params.addBodyParameter("id", String.valueOf(id));
        params.addBodyParameter("type", type);
        params.addBodyParameter("start", String.valueOf(start));
        params.addBodyParameter("limit", String.valueOf(limit));
        return send(params, callback);
    }

    /**
     * 获取首页数据
     *
     * @param token
     * @param callback
     */
    public Callback.Cancelable fetchHomeData(String token, ResultCallback<HomeDataResponse> callback) {
        // The root path /app/index is also the prefix of the listen, top and recommend endpoints,
        // which are separate calls with their own response types.
        RequestParams params = buildParams("/app/index");
        params.addBodyParameter("token", token);
        return send(params, callback);
    }

    /**
     * 加载精品内容
     *
     * @param type
     * @param start
     * @param limit
     * @param callback
     */
    public Callback.Cancelable fetchBoutiqueList(String token,
                                                 String type,
                                                 int start,
                                                 int limit,
                                                 ResultCallback<PayWifeListResponse> callback) {
        // Sends the same token, type and paging keys as fetchVideoList, but to /app/boutique, and
        // the reply is parsed as PayWifeListResponse.
        RequestParams params = buildParams("/app/boutique");
        params.addBodyParameter("token", token);
        params.addBodyParameter("type", type);
        params.addBodyParameter("start", String.valueOf(start));
        params.addBodyParameter("limit", String.valueOf(limit));
        return send(params, callback);
    }

    /**
     * 搜索内容
     *
     * @param token
     * @param search
     * @param start
     * @param limit
     * @param callback
     */
    public Callback.Cancelable searchContent(String token, String search, int start, int limit, String type, ResultCallback<SearchResponse> callback) {
        RequestParams params = buildParams("/app/search");
        // This is the only call in this class whose token is optional: a null or empty token
        // leaves the key out, so the request can go out with no token at all.
        if (token != null && !TextUtils.isEmpty(token)) {
            params.addBodyParameter("token", token);
        }
        // search and type are added without any check, unlike the token above.
        params.addBodyParameter("search", search);
        params.addBodyParameter("start", String.valueOf(start));
        params.addBodyParameter("limit", String.valueOf(limit));
        params.addBodyParameter("type", type);

        return send(params, callback);
    }

    /**
     * 收藏内容
     *
     * @param token
     * @param musicIds
     * @param callback
     */
    public Callback.Cancelable addToPlaylist(String token, String musicIds, ResultCallback<BaseResponse> callback) {
        // musicIds is a single string passed through as is, so how several ids are joined inside
        // it is up to the caller.
        RequestParams params = buildParams("/app/playList/add");
        params.addBodyParameter("token", token);
        params.addBodyParameter("musicIds", musicIds);
        return send(params, callback);
    }

    /**
     * 专辑详情
     *
     * @param token
     * @param albumId
     * @param start
     * @param limit
     * @param callback
     */
    public Callback.Cancelable fetchAlbumDetail(String token, int albumId, int start, int limit, ResultCallback<AlbumInfoResponse> callback) {
        // Album detail is paged, unlike the other detail calls, and its path sits under
        // /app/listen rather than /app/album.
        RequestParams params = buildParams("/app/listen/album/detail");
        params.addBodyParameter("token", token);
        params.addBodyParameter("albumId", String.valueOf(albumId));
        params.addBodyParameter("start", String.valueOf(start));
        params.addBodyParameter("limit", String.valueOf(limit));
        return send(params, callback);
    }

    /**
     * 加载文章列表
     *
     * @param token
     * @param start
     * @param limit
     * @param callback
     */
    public Callback.Cancelable fetchArticleList(String token, int start, int limit, ResultCallback<AllCoupListResponse> callback) {
        RequestParams params = buildParams("/app/article/list");
        params.addBodyParameter("token", token);
        params.addBodyParameter("start", String.valueOf(start));
        params.addBodyParameter("limit", String.valueOf(limit));
        return send(params, callback);
    }

    /**
     * 加载有声书列表
     *
     * @param token
     * @param start
     * @param limit
     * @param type
     * @param callback
     */
    public Callback.Cancelable fetchBookList(String token, int start, int limit, String type, ResultCallback<AllAudioListResponse> callback) {
        // Uses the same body keys as fetchVideoList, including the unchecked type, but against the
        // book endpoint.
        RequestParams params = buildParams("/app/book/list");
        params.addBodyParameter("token", token);
        params.addBodyParameter("start", String.valueOf(start));
        params.addBodyParameter("limit", String.valueOf(limit));
        params.addBodyParameter("type", type);
        return send(params, callback);
    }

    /**
     * 视频详情
     *
     * @param token
     * @param videoId
     * @param callback
     */
    public Callback.Cancelable fetchVideoDetail(String token, int videoId, ResultCallback<VideoInfoResponse> callback) {
        RequestParams params = buildParams("/app/video/detail");
        params.addBodyParameter("token", token);
        params.addBodyParameter("videoId", String.valueOf(videoId));

        return send(params, callback);
    }

    /**
     * 获取排行榜分类列表
     *
     * @param token
     * @param callback
     */
    public Callback.Cancelable fetchRankCategoryList(String token, ResultCallback<RankListResponse> callback) {
        // Takes no id or paging; compare fetchRankClassifyList, which pages through /app/index/top
        // with an optional id.
        RequestParams params = buildParams("/app/index/top/category");
        params.addBodyParameter("token", token);
        return send(params, callback);
    }

    /**
     * 删除收藏内容
     *
     * @param token
     * @param musicIds
     * @param callback
     */
    public Callback.Cancelable removeFromPlaylist(String token, String musicIds, ResultCallback<BaseResponse> callback) {
        // Mirrors addToPlaylist with the same keys on a different path, so the same musicIds
        // string format applies to both.
        RequestParams params = buildParams("/app/playList/remove");
        params.addBodyParameter("token", token);
        params.addBodyParameter("musicIds", musicIds);
        return send(params, callback);
    }

    /**
     * 加载有声剧列表
     *
     * @param token
     * @param start
     * @param limit
     * @param callback
     */
    public Callback.Cancelable fetchRadioList(String token, int start, int limit, ResultCallback<AllRadioListResponse> callback) {
        // The radio list takes no type, unlike the video and book lists.
        RequestParams params = buildParams("/app/radio/list");
        params.addBodyParameter("token", token);
        params.addBodyParameter("start", String.valueOf(start));
        params.addBodyParameter("limit", String.valueOf(limit));
        return send(params, callback);
    }

    /**
     * 有声书详情
     *
     * @param token
     * @param bookId
     * @param callback
     */
    public Callback.Cancelable fetchBookDetail(String token, int bookId, ResultCallback<AudioInfoResponse> callback) {
        RequestParams params = buildParams("/app/book/detail");
        params.addBodyParameter("token", token);
        params.addBodyParameter("bookId", String.valueOf(bookId));
        return send(params, callback);
    }

    /**
     * 获取fm
     *
     * @param token
     * @param callback
     */
    public Callback.Cancelable fetchFm(String token, ResultCallback<FmInfoResponse> callback) {
        // fetchFm and fetchNextFm share FmInfoResponse; this call sends no fmId, while fetchNextFm
        // adds one.
        RequestParams params = buildParams("/app/fm");
        params.addBodyParameter("token", token);
        return send(params, callback);
    }

    /**
     * 获取用户收藏列表
     *
     * @param token
     * @param start
     * @param limit
     * @param callback
     */
    public Callback.Cancelable fetchUserPlaylist(String token, int start, int limit, ResultCallback<UserMusicListResponse> callback) {
        // The user playlist shares its path prefix with the add and remove calls and adds paging.
        RequestParams params = buildParams("/app/playList");
        params.addBodyParameter("token", token);
        params.addBodyParameter("start", String.valueOf(start));
        params.addBodyParameter("limit", String.valueOf(limit));
        return send(params, callback);
    }

    /**
     * 有声剧详情
     *
     * @param token
     * @param radioId
     * @param callback
     */
    public Callback.Cancelable fetchRadioDetail(String token, int radioId, ResultCallback<RadioInfoResponse> callback) {
        RequestParams params = buildParams("/app/radio/detail");
        params.addBodyParameter("token", token);
        params.addBodyParameter("radioId", String.valueOf(radioId));
        return send(params, callback);
    }

    /**
     * 获取热搜列表
     *
     * @param token
     * @param start
     * @param limit
     * @param callback
     */
    public Callback.Cancelable fetchHotSearchList(String token, int start, int limit, ResultCallback<HotSearchListResponse> callback) {
        // Hot search also pages with start and limit, but unlike searchContent it always sends the
        // token.
        RequestParams params = buildParams("/app/hot/search");
        params.addBodyParameter("token", token);
        params.addBodyParameter("start", String.valueOf(start));
        params.addBodyParameter("limit", String.valueOf(limit));
        return send(params, callback);
    }

    /**
     * 获取下一首fm
     *
     * @param token
     * @param fmId
     * @param callback
     */
    public Callback.Cancelable fetchNextFm(String token, int fmId, ResultCallback<FmInfoResponse> callback) {
        // fmId is the only extra key, and the result is parsed as the same FmInfoResponse as
        // fetchFm.
        RequestParams params = buildParams("/app/fm/next");
        params.addBodyParameter("token", token);
        params.addBodyParameter("fmId", String.valueOf(fmId));
        return send(params, callback);
    }
}
