package com.garlavo.etn.presenter2;

/**
 <pre>

 Base interface of the view.
 </pre>
 */
public interface BaseView
{
}
