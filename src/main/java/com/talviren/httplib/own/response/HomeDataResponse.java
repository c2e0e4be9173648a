/*
 * Bundles six independent lists, of albums, articles, banners, books, radio entries and videos,
 * into one BaseResponse subclass. Each list is stored and returned by reference through its own
 * getter and setter. None depends on another, so any subset may be null.
 */
package com.talviren.httplib.own.response;

import com.talviren.httplib.http.core.BaseResponse;
import com.talviren.httplib.own.dto.AlbumDto;
import com.talviren.httplib.own.dto.ArticleDto;
import com.talviren.httplib.own.dto.BannerDto;
import com.talviren.httplib.own.dto.BookDto;
import com.talviren.httplib.own.dto.RadioDto;
import com.talviren.httplib.own.dto.VideoDto;

import java.util.List;

public class HomeDataResponse extends BaseResponse {
    private List<AlbumDto> albumList;
    private List<ArticleDto> articleList;
    private List<BannerDto> bannerList;
    private List<BookDto> bookList;
    private List<RadioDto> radioList;
    private List<VideoDto> videoList;

    public List<AlbumDto> getAlbumList() {
        return albumList;
    }

    public List<ArticleDto> getArticleList() {
        return articleList;
    }

    public List<BannerDto> getBannerList() {
        return bannerList;
    }

    public List<BookDto> getBookList() {
        return bookList;
    }

    public List<RadioDto> getRadioList() {
        return radioList;
    }

    public List<VideoDto> getVideoList() {
        return videoList;
    }

    public void setAlbumList(List<AlbumDto> albumList) {
        this.albumList = albumList;
    }

    public void setArticleList(List<ArticleDto> articleList) {
        this.articleList = articleList;
    }

    public void setBannerList(List<BannerDto> bannerList) {
        this.bannerList = bannerList;
    }

    public void setBookList(List<BookDto> bookList) {
        this.bookList = bookList;
    }

    public void setRadioList(List<RadioDto> radioList) {
        this.radioList = radioList;
    }

    public void setVideoList(List<VideoDto> videoList) {
        this.videoList = videoList;
    }

    /**
     * Prints only bannerList. The other five lists are left out, so log output of this object
     * shows nothing about them.
     */
    @Override
    public String toString() {
        // String concatenation turns bannerList into text through its own toString, giving for
        // example HomeDataResponse{bannerList=null} when no banners were set.
        return "HomeDataResponse{" +
                "bannerList=" + bannerList +
                '}';
    }
}
