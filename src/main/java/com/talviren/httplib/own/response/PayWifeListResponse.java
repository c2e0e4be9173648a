/*
 * Bundles four independent lists, of albums, books, radio entries and videos, into one
 * BaseResponse subclass, each with its own getter and setter.
 */
package com.talviren.httplib.own.response;

import com.talviren.httplib.http.core.BaseResponse;
import com.talviren.httplib.own.dto.AlbumDto;
import com.talviren.httplib.own.dto.BookDto;
import com.talviren.httplib.own.dto.RadioDto;
import com.talviren.httplib.own.dto.VideoDto;

import java.util.List;

public class PayWifeListResponse extends BaseResponse {
    private List<AlbumDto> albumList;
    private List<BookDto> bookList;
    private List<RadioDto> radioList;
    private List<VideoDto> videoList;

    public List<AlbumDto> getAlbumList() {
        return albumList;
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
     * Prints all four lists in the order album, book, video, radio, which differs from the field
     * order. A list that was never set prints as null.
     */
    @Override
    public String toString() {
        // Each list is rendered by its own toString, so an empty book list shows as bookList=[]
        // and the output grows with every element.
        return "PayWifeListResponse{" +
                "albumList=" + albumList +
                ", bookList=" + bookList +
                ", videoList=" + videoList +
                ", radioList=" + radioList +
                '}';
    }
}
