package com.evlera.cameraview.models;

/** An entry of a document folder: a page, a PDF with its thumbnail, or a text with its thumbnail. */
public class ImgsModel {
    private int id;
    private String imgPath;
    private String imgPathG;
    private String imgPathGG;
    private String imgName;
    private String imgDate;
    private boolean imgPdf;
    private boolean imgTxt;
    private boolean imgChecked;

    public void setId(int id) {
        this.id = id;
    }

    /** The picture the grid shows: the page itself, or a PDF's or text's thumbnail. */
    public String getImgPath() {
        return imgPath;
    }

    public void setImgPath(String imgPath) {
        this.imgPath = imgPath;
    }

    /** The entry's own file. */
    public String getImgPathG() {
        return imgPathG;
    }

    public void setImgPathG(String imgPathG) {
        this.imgPathG = imgPathG;
    }

    /** A PDF's thumbnail file. */
    public String getImgPathGG() {
        return imgPathGG;
    }

    public void setImgPathGG(String imgPathGG) {
        this.imgPathGG = imgPathGG;
    }

    public String getImgName() {
        return imgName;
    }

    public void setImgName(String imgName) {
        this.imgName = imgName;
    }

    public String getImgDate() {
        return imgDate;
    }

    public void setImgDate(String imgDate) {
        this.imgDate = imgDate;
    }

    public boolean getImgPdf() {
        return imgPdf;
    }

    public void setImgPdf(boolean imgPdf) {
        this.imgPdf = imgPdf;
    }

    public boolean getImgTxt() {
        return imgTxt;
    }

    public void setImgTxt(boolean imgTxt) {
        this.imgTxt = imgTxt;
    }

    public boolean getImgChecked() {
        return imgChecked;
    }

    public void setImgChecked(boolean imgChecked) {
        this.imgChecked = imgChecked;
    }
}
