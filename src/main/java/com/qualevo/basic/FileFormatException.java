package com.qualevo.basic;

/**
 * 文件格式异常
 */
public class FileFormatException extends Exception {
}
