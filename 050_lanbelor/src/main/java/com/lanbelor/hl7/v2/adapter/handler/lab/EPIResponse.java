package com.lanbelor.hl7.v2.adapter.handler.lab;

/**
 * The answer of the EPI service: the QR code image, the PDF and the link it returned, where present.
 */
public class EPIResponse
{
    private byte[] image = null;
    private byte[] pdf = null;
    private String link = null;

    public byte[] getImage()
    {
        return image;
    }

    public void setImage(byte[] image)
    {
        this.image = image;
    }

    public byte[] getPdf()
    {
        return pdf;
    }

    public void setPdf(byte[] pdf)
    {
        this.pdf = pdf;
    }

    public String getLink()
    {
        return link;
    }

    public void setLink(String link)
    {
        this.link = link;
    }
}
