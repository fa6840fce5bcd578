/*
 * Holds one traffic query record for a vehicle: the user, the plate, engine and frame numbers, the
 * car org, the jisu status and message, and a list of TrafficHistoryAttachInfo entries. The nested
 * TrafficHistoryAttachInfo describes one entry with its place, time, content, price and score.
 * Both levels are plain String fields behind getters and setters, with no parsing, validation or
 * link kept between them.
 */
package com.dramedor.auto.model;

import java.util.List;

public class TrafficHistoryInfo
{

    private String carorg;
    /**
     * 查询时间
     */
    private String createTime;
    private String engineno;
    private String frameno;
    private String id;
    private String iscity;
    /**
     * 查询消息
     */
    private String jisuMsg;
    /**
     * Status is kept as a String, so any check against it must be a string comparison, not a
     * numeric one.
     */
    private String jisuStatus;
    /**
     * lsprefix, lsnum and lstype are independent fields; plateNumber is stored separately and is
     * not built from them here.
     */
    private String lsnum;
    private String lsprefix;
    private String lstype;
    /**
     * 车牌号
     */
    private String plateNumber;
    private String userId;
    /**
     * usercarid appears here and on each TrafficHistoryAttachInfo; the class neither copies nor
     * compares the two, so whoever fills them keeps them matching.
     */
    private String usercarid;

    /**
     * Stays null until setList is called; getList returns that same list object, so changes made
     * through it are seen by this record.
     */
    private List<TrafficHistoryAttachInfo> list;

    public String getCreateTime()
    {
        return createTime;
    }

    public void setCreateTime(String createTime)
    {
        this.createTime = createTime;
    }

    public String getFrameno()
    {
        return frameno;
    }

    public void setFrameno(String frameno)
    {
        this.frameno = frameno;
    }

    public String getCarorg()
    {
        return carorg;
    }

    public void setCarorg(String carorg)
    {
        this.carorg = carorg;
    }

    public String getUsercarid()
    {
        return usercarid;
    }

    public void setUsercarid(String usercarid)
    {
        this.usercarid = usercarid;
    }

    public String getJisuMsg()
    {
        return jisuMsg;
    }

    public void setJisuMsg(String jisuMsg)
    {
        this.jisuMsg = jisuMsg;
    }

    public String getId()
    {
        return id;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    public String getLsnum()
    {
        return lsnum;
    }

    public void setLsnum(String lsnum)
    {
        this.lsnum = lsnum;
    }

    public String getLstype()
    {
        return lstype;
    }

    public void setLstype(String lstype)
    {
        this.lstype = lstype;
    }

    public String getUserId()
    {
        return userId;
    }

    public void setUserId(String userId)
    {
        this.userId = userId;
    }

    public String getEngineno()
    {
        return engineno;
    }

    public void setEngineno(String engineno)
    {
        this.engineno = engineno;
    }

    public String getJisuStatus()
    {
        return jisuStatus;
    }

    public void setJisuStatus(String jisuStatus)
    {
        this.jisuStatus = jisuStatus;
    }

    public String getPlateNumber()
    {
        return plateNumber;
    }

    public void setPlateNumber(String plateNumber)
    {
        this.plateNumber = plateNumber;
    }

    public String getIscity()
    {
        return iscity;
    }

    public void setIscity(String iscity)
    {
        this.iscity = iscity;
    }

    public String getLsprefix()
    {
        return lsprefix;
    }

    public void setLsprefix(String lsprefix)
    {
        this.lsprefix = lsprefix;
    }

    public List<TrafficHistoryAttachInfo> getList()
    {
        return list;
    }

    /**
     * Stores the caller's list reference as given, without copying; passing null sets the field
     * back to null.
     */
    public void setList(List<TrafficHistoryAttachInfo> list)
    {
        this.list = list;
    }

    /**
     * Declared as a non-static inner class, so each instance holds a reference to an enclosing
     * TrafficHistoryInfo and can only be created through one, as outer.new
     * TrafficHistoryAttachInfo().
     */
    public class TrafficHistoryAttachInfo
    {

        private String address;
        private String agency;
        private String city;
        private String content;
        private String illegalid;
        /**
         * lat and lng are Strings, so callers must parse them before any numeric or map use; an
         * empty or non-numeric value would fail there, not here.
         */
        private String lat;
        /**
         * legalnum and legalnumber are two separate fields with no link kept between them.
         */
        private String legalnum;
        private String legalnumber;
        private String legaltime;
        private String lng;
        /**
         * price and score are also Strings; summing fines or points means parsing each entry, and
         * null fields must be handled by the caller.
         */
        private String price;
        private String province;
        /**
         * queryId is carried per entry; nothing here ties it to the enclosing record's id.
         */
        private String queryId;
        private String score;
        private String town;
        private String usercarid;

        public String getLat()
        {
            return lat;
        }

        public void setLat(String lat)
        {
            this.lat = lat;
        }

        public String getLegalnum()
        {
            return legalnum;
        }

        public void setLegalnum(String legalnum)
        {
            this.legalnum = legalnum;
        }

        public String getLegaltime()
        {
            return legaltime;
        }

        public void setLegaltime(String legaltime)
        {
            this.legaltime = legaltime;
        }

        public String getScore()
        {
            return score;
        }

        public void setScore(String score)
        {
            this.score = score;
        }

        public String getUsercarid()
        {
            return usercarid;
        }

        public void setUsercarid(String usercarid)
        {
            this.usercarid = usercarid;
        }

        public String getAgency()
        {
            return agency;
        }

        public void setAgency(String agency)
        {
            this.agency = agency;
        }

        public String getLng()
        {
            return lng;
        }

        public void setLng(String lng)
        {
            this.lng = lng;
        }

        public String getIllegalid()
        {
            return illegalid;
        }

        public void setIllegalid(String illegalid)
        {
            this.illegalid = illegalid;
        }

        public String getLegalnumber()
        {
            return legalnumber;
        }

        public void setLegalnumber(String legalnumber)
        {
            this.legalnumber = legalnumber;
        }

        public String getCity()
        {
            return city;
        }

        public void setCity(String city)
        {
            this.city = city;
        }

        public String getContent()
        {
            return content;
        }

        public void setContent(String content)
        {
            this.content = content;
        }

        public String getPrice()
        {
            return price;
        }

        public void setPrice(String price)
        {
            this.price = price;
        }

        public String getAddress()
        {
            return address;
        }

        public void setAddress(String address)
        {
            this.address = address;
        }

        public String getProvince()
        {
            return province;
        }

        public void setProvince(String province)
        {
            this.province = province;
        }

        public String getTown()
        {
            return town;
        }

        public void setTown(String town)
        {
            this.town = town;
        }

        public String getQueryId()
        {
            return queryId;
        }

        public void setQueryId(String queryId)
        {
            this.queryId = queryId;
        }
    }
}
