/*
 * Collects sign-up form data through a nested builder. RegisterData's constructor and setters are
 * private, so RegisterDataBuilder is the way to fill one and other classes see only getters.
 * Date-of-birth parts start at -1, so -1 comes back for any part the builder never set.
 */
package com.garlavo.etn.bean;

public class RegisterData
{
    private String firstname;
    private String lastname;
    private String email;
    private String password;
    /**
     * The builder passes ints without range checks, so an out-of-range month or day is stored as
     * given.
     */
    private int dobyear=-1;
    private int domonth=-1;
    private int doday=-1;
    /**
     * The constructor is private, so instances come from the nested builder.
     */
    private RegisterData(){};
    private String optionsNews;
    public String getFirstname()
    {
        return firstname;
    }

    private void setFirstname(String firstname)
    {
        this.firstname = firstname;
    }

    public String getEmail()
    {
        return email;
    }

    private void setEmail(String email)
    {
        this.email = email;
    }

    public String getLastname()
    {
        return lastname;
    }

    private void setLastname(String lastname)
    {
        this.lastname = lastname;
    }

    public String getPassword()
    {
        return password;
    }

    private void setPassword(String password)
    {
        this.password = password;
    }

    public int getDobyear()
    {
        return dobyear;
    }

    private void setDobyear(int dobyear)
    {
        this.dobyear = dobyear;
    }

    public int getDomonth()
    {
        return domonth;
    }

    private void setDomonth(int domonth)
    {
        this.domonth = domonth;
    }

    public int getDoday()
    {
        return doday;
    }

    private void setDoday(int doday)
    {
        this.doday = doday;
    }

    private void setOptionsNews(String optionsNews) {
        this.optionsNews = optionsNews;
    }

    public String getOptionsNews(){
        return optionsNews;
    }

    public static class RegisterDataBuilder
    {
        /**
         * The builder creates a single instance up front and build returns that same object each
         * time. Setter calls made after build still change a RegisterData already handed out, and
         * two builds give the same reference.
         */
        private RegisterData registerData=new RegisterData();

        public void setOptionsNews(String optionsNews) {
            registerData.setOptionsNews(optionsNews);
        }
        public void setFirstName(String firstName)
        {
            registerData.setFirstname(firstName);
        }
        public void setLastName(String lastName)
        {
            registerData.setLastname(lastName);
        }
        public void setEmail(String email)
        {
            registerData.setEmail(email);
        }
        public void setPassword(String password)
        {
            registerData.setPassword(password);
        }
        public void setDobyear(int year)
        {
            registerData.setDobyear(year);
        }
        public void setDomonth(int month)
        {
            registerData.setDomonth(month);
        }
        public void setDoday(int day)
        {
            registerData.setDoday(day);
        }

        /**
         * No validation happens here: unset names, email, password or news option come back null,
         * and unset date parts come back as -1.
         */
        public RegisterData build()
        {
            return registerData;
        }
    }
}
