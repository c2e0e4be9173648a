/*
 * Groups four independent lists, of AlbumDto, ArticleDto, BookDto and VideoDto, in one
 * BaseResponse subclass. Each list has its own getter and setter, and none is derived from
 * another, so any of them may be null while the others are filled.
 */
package com.talviren.httplib.own.response;

import com.talviren.httplib.http.core.BaseResponse;
import com.talviren.httplib.own.dto.AlbumDto;
import com.talviren.httplib.own.dto.ArticleDto;
import com.talviren.httplib.own.dto.BookDto;
import com.talviren.httplib.own.dto.VideoDto;

import java.util.List;

public class CollectListResponse extends BaseResponse {
    private List<AlbumDto> albumList;
    private List<ArticleDto> articleList;
    private List<BookDto> bookList;
    private List<VideoDto> videoList;

    /**
     * Returns the stored list itself, not a copy, so changes a caller makes to it are seen by this
     * object too.
     */
    public List<AlbumDto> getAlbumList() {
        return albumList;
    }

    public List<ArticleDto> getArticleList() {
        return articleList;
    }

    public List<BookDto> getBookList() {
        return bookList;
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

    public void setBookList(List<BookDto> bookList) {
        this.bookList = bookList;
    }

    public void setVideoList(List<VideoDto> videoList) {
        this.videoList = videoList;
    }
}
